/*
 * Serves the authenticated partner's financial titles: paged listings, the invoice print, the NFe
 * XML, a formatted report, payment proof uploads and the bill PDF. Every method takes the partner
 * from PecAuth.getCurrent(). Most load the "Financeiro" row and compare its CODPARC with that
 * partner before producing anything. The listings and the bill query filter by CODPARC instead.
 * Documents come back as Base64 text; printReport and printBill also wrap it as a JSON string.
 * generateXmlInvoice and printBill open a JapeSession and a JDBC session and release both in
 * finally.
 */
package br.com.meldaria.code.pec.adapter.skw.financial;

import br.com.meldaria.code.pec.adapter.shared.search.PecFinder;
import br.com.meldaria.code.pec.adapter.shared.search.PecSearch;
import br.com.meldaria.code.pec.adapter.skw.financial.helper.SkwFinancialPrinterHelper;
import br.com.meldaria.code.pec.adapter.skw.financial.helper.SkwFinancialReportHelper;
import br.com.meldaria.code.pec.adapter.skw.financial.helper.SkwFinancialSaveHelper;
import br.com.meldaria.code.pec.application.financial.inject.FinancialFieldsInjector;
import br.com.meldaria.code.pec.authentication.PecAuth;
import br.com.meldaria.code.pec.helper.FinanceiroHelper;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.code.pec.utils.JasperPrintUtils;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.code.pec.utils.ResponseUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.comercial.BoletoHelper;
import br.com.meldaria.modelcore.comercial.ImpressaoNotaHelpper;
import br.com.meldaria.modelcore.facades.BoletoSPBean;
import br.com.meldaria.modelcore.facades.LimpadorArquivosTemporariosJobBean;
import br.com.meldaria.modelcore.util.DatasetUtils;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.google.api.client.util.Base64;
import com.google.gson.Gson;
import com.meldaria.util.SessionFile;
import com.meldaria.util.TimeUtils;

import io.codetec.pec.domain.entity.financial.SuccessMessage;
import io.codetec.pec.domain.entity.search.DynamicResponse;
import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.domain.entity.shared.commons.Attachment;
import io.codetec.pec.domain.entity.shared.commons.PageResponse;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;
import io.codetec.pec.usecase.financial.port.FinancialRepository;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.SessionContext;

import net.sf.jasperreports.engine.JasperPrint;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Implements the FinancialRepository port for the platform's "Financeiro" entity. It keeps no
 * state of its own, so every method depends only on its arguments and the current authentication.
 */
public class SkwFinancialRepositoryImpl extends FinancialRepository {
    private static final Logger LOGGER = new LogUtils(SkwFinancialRepositoryImpl.class).getLogger();

    /**
     * Ownership guard shared by printInvoice, generateXmlInvoice and saveProof. It throws the same
     * "valid financial" error whether the partner is missing, the title has no CODPARC, or the two
     * differ.
     */
    private static void checkFinancialPartner(DynamicVO financialVO) throws Exception {
        // Obtem o parceiro autenticado
        BigDecimal partnerId = PecAuth.getCurrent().getIdPartner();
        BigDecimal financialPartnerId = financialVO.asBigDecimal("CODPARC");

        // compareTo is used instead of equals because BigDecimal.equals also compares scale: 5 and
        // 5.00 differ under equals but compare as 0 here.
        if (partnerId == null || financialPartnerId == null || partnerId.compareTo(financialPartnerId) != 0) {
            throw new MGEModelException("Por favor informe um financeiro válido!");
        }
    }

    /**
     * Lists the partner's receivable, non-provisional titles through the shared PecFinder and
     * PecSearch pipeline, with FinancialFieldsInjector adding computed fields.
     */
    @Override
    public PageResponse<DynamicResponse> listFinancial(SearchRequest request) throws Exception {
        // Obtem o parceiro autenticado
        BigDecimal partnerId = PecAuth.getCurrent().getIdPartner();

        if (partnerId == null) {
            throw new MGEModelException("Por favor informe o parceiro!");
        }

        // Overwrites any configuration id the caller sent and adds the partner filter itself, so a
        // client cannot widen the query to another partner.
        request.setIdConfiguration(BigDecimal.ONE);
        request.addFilter("CODPARC", partnerId);
        request.addFilter("RECDESP", BigDecimal.ONE);
        request.addFilter("PROVISAO", "N");

        PecFinder finder = new PecFinder(OriginEnum.FINANCIAL, request);
        finder.setInjects(new FinancialFieldsInjector().init());
        // Groups the rows before ordering by due date. Open titles already past due get 0, open
        // titles due today or later get 1, and settled ones get 2. A title due yesterday with no
        // DHBAIXA therefore lists above one due tomorrow, and settled titles come last, newest due
        // date first.
        finder.addCustomOrder("CASE WHEN (DHBAIXA IS NULL AND DTVENC < dbdate()) THEN 0 WHEN (DHBAIXA IS NULL AND DTVENC >= dbdate()) THEN 1 ELSE 2 END ASC , DTVENC DESC");

        PecSearch search = new PecSearch(finder);
        return search.findAllPaginate();
    }

    /**
     * Same base filters as listFinancial, but narrowed to open titles that are already past due,
     * for the home summary.
     */
    @Override
    public PageResponse<DynamicResponse> listFinancialHome(SearchRequest request) throws Exception {
        // Obtem o parceiro autenticado
        BigDecimal partnerId = PecAuth.getCurrent().getIdPartner();

        if (partnerId == null) {
            throw new MGEModelException("Por favor informe o parceiro!");
        }

        request.setIdConfiguration(BigDecimal.ONE);
        request.addFilter("CODPARC", partnerId);
        request.addFilter("RECDESP", BigDecimal.ONE);
        request.addFilter("PROVISAO", "N");

        PecFinder finder = new PecFinder(OriginEnum.FINANCIAL, request);
        finder.setInjects(new FinancialFieldsInjector().init());
        // The partner restriction is applied twice here: once as a request filter and once as a
        // parameterized custom condition.
        finder.addCustomSearch("CODPARC = ?", partnerId);
        // Holds only titles with no settlement date and a due date before the database's current
        // date. Unlike listFinancial, no titles due in the future appear.
        finder.addCustomSearch("DHBAIXA IS NULL AND DTVENC < dbdate()");
        finder.addCustomOrder("DTVENC DESC");

        PecSearch search = new PecSearch(finder);
        return search.findAllPaginate();
    }

    /**
     * Resolves the title's NUNOTA and lets ImpressaoNotaHelpper initialize and validate that note
     * before rendering it. Every rendered attachment's JasperPrint is merged into one document,
     * which is returned as Base64. Any failure is written to stderr with the title id and rethrown
     * unchanged.
     */
    @Override
    public String printInvoice(BigDecimal financialId) throws Exception {
        ImpressaoNotaHelpper impressaoNotaHelpper = new ImpressaoNotaHelpper();
        ArrayList<JasperPrint> invoiceColl = new ArrayList<JasperPrint>();

        try {
            DynamicVO financialVO = JapeFactory.dao("Financeiro").findByPK(new Object[]{financialId});

            if (financialVO == null) {
                throw new Exception("Título não encontrado");
            }

            checkFinancialPartner(financialVO);

            BigDecimal invoiceId = financialVO.asBigDecimal("NUNOTA");

            if (invoiceId == null) {
                throw new Exception("Nota não encontrada");
            }

            impressaoNotaHelpper.inicializaNota(invoiceId);
            impressaoNotaHelpper.validacoesImpressaoNota();
            // Each returned VO carries its rendered page set under the JASPERPRINT property,
            // collected below in the helper's order.
            Collection<DynamicVO> invoicesJP = impressaoNotaHelpper.gerarJasperPrintAnexo(0);

            for (DynamicVO invoiceJP : invoicesJP) {
                JasperPrint jPrint = (JasperPrint) invoiceJP.getProperty("JASPERPRINT");
                invoiceColl.add(jPrint);
            }

            // Caso nao haja nota disponivel para download
            if (invoiceColl == null || invoiceColl.isEmpty()) {
                throw new MGEModelException("Download da Danfe não disponível");
            }

            return JasperPrintUtils.juntarTransformarBase64(invoiceColl, invoiceId);

        } catch (Exception ex) {
            System.err.println("[ERRO] Impossível gerar DANFE para o financeiro " + financialId + ": " + ex.getMessage());
            throw ex;
        }
    }

    /**
     * The ArquivoNFe lookup and the null XML check act only as gates. The returned text is built
     * by SkwFinancialPrinterHelper.generateXmlInvoicePortal and encoded as UTF-8 bytes, then as
     * Base64.
     */
    @Override
    public String generateXmlInvoice(BigDecimal financialId) throws Exception {
        JdbcWrapper jdbcWrapper = null;
        JapeSession.SessionHandle sessionHandle = null;
        EntityFacade dwfFacade = null;

        try {
            dwfFacade = EntityFacadeFactory.getDWFFacade();
            jdbcWrapper = dwfFacade.getJdbcWrapper();
            // Both sessions are opened before any DAO call. The finally block closes them in
            // reverse order (JDBC first, then Jape), including when a validation throws.
            sessionHandle = JapeSession.open();
            jdbcWrapper.openSession();

            DynamicVO financialVO = JapeFactory.dao("Financeiro").findByPK(new Object[]{financialId});

            if (financialVO == null) {
                throw new Exception("Título não encontrado");
            }

            checkFinancialPartner(financialVO);

            BigDecimal invoiceId = financialVO.asBigDecimal("NUNOTA");

            if (invoiceId == null) {
                throw new MGEModelException("Financeiro não possui nota vinculada.");
            }

            DynamicVO nfeVO = JapeFactory.dao("ArquivoNFe").findOne("this.NUNOTA = ?", new Object[]{invoiceId});
            if (nfeVO == null) {
                throw new MGEModelException("Download do XML não disponivel!");
            }

            // The stored XML property is read as a char array; only its presence is checked here,
            // and its content is not used.
            char[] xmlChar = (char[]) nfeVO.getProperty("XML");

            if (xmlChar == null) {
                throw new MGEModelException("Download do XML não disponivel!");
            }

            return Base64.encodeBase64String(SkwFinancialPrinterHelper.generateXmlInvoicePortal(invoiceId).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            JdbcWrapper.closeSession(jdbcWrapper);
            JapeSession.close(sessionHandle);
        }
    }

    /**
     * Checks ownership inline instead of calling checkFinancialPartner. It passes the title id to
     * the report as its NUFIN parameter and returns the PDF as Base64.
     */
    @Override
    public String printReport(BigDecimal financialId, BigDecimal reportId) throws Exception {
        try {
            Map<String, Object> reportParams = new HashMap<>();

            // Obtem o parceiro autenticado
            BigDecimal partnerId = PecAuth.getCurrent().getIdPartner();
            DynamicVO financialVO = (DynamicVO) BancoUtils.findEntityVO("Financeiro", financialId);

            if (partnerId.compareTo(financialVO.asBigDecimal("CODPARC")) != 0) {
                throw new MGEModelException("Por favor informe um financeiro válido!");
            }

            reportParams.put("NUFIN", financialId);

            byte[] reportPDF = SkwFinancialReportHelper.buildFormattedReport(reportId, reportParams);
            // Gson turns the Base64 text into a quoted JSON string. Callers therefore get
            // "JVBER..." with quotes, unlike printInvoice and generateXmlInvoice, which return the
            // raw Base64.
            return ResponseUtils.getGson().toJson(Base64.encodeBase64String(reportPDF));
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Stores an uploaded payment proof for a title owned by the partner. Steps run in this order:
     * permission check, then user, partner and contact present, then title exists and belongs to
     * the partner. After that it creates the proof header if needed, reads and tags the temporary
     * file, and saves a PecAnexo row.
     */
    @Override
    public SuccessMessage saveProof(BigDecimal financialId, Attachment file) throws Exception {
        // Looked up before any validation, but its result is used only after every check passes,
        // to decide whether a proof header must be created.
        DynamicVO financialProof = JapeFactory.dao("PecComprovante").findOne("this.NUFIN = (?)", new Object[]{financialId});
        BigDecimal partnerId = PecAuth.getCurrent().getIdPartner();
        BigDecimal userId = PecAuth.getCurrent().getIdUser();
        BigDecimal contactId = PecAuth.getCurrent().getIdContact();

        if (!FinanceiroHelper.anexacaoComprovanteFinanceiro()) {
            throw new MGEModelException("Envio de comprovante não permitida");
        }

        if (userId == null) {
            throw new MGEModelException("Por favor informe o usuário.");
        }

        if (partnerId == null) {
            throw new MGEModelException("Por favor informe o parceiro.");
        }

        if (contactId == null) {
            throw new MGEModelException("Por favor informe o contato.");
        }

        DynamicVO financialVO = JapeFactory.dao("Financeiro").findByPK(new Object[]{financialId});

        if (financialVO == null) {
            throw new MGEModelException("Por favor informe um financeiro válido!");
        }

        checkFinancialPartner(financialVO);

        // Creates the PecComprovante only when none exists for this NUFIN, so repeated uploads add
        // PecAnexo rows without creating another header.
        if (financialProof == null) {
            financialProof = SkwFinancialSaveHelper.createFinancialProof(financialId);
        }

        Map<String, Object> fields = new HashMap<>();
        fields.put("CODUSU", userId);
        fields.put("CODPARC", partnerId);
        fields.put("CODCTT", contactId);
        fields.put("NUFIN", financialId);
        fields.put("DTENVIO", TimeUtils.getNow());
        fields.put("DESCRICAO", file.getDescription());

        // The attachment value is a key into the temporary-file store; an unknown or expired key
        // yields null and rejects the upload.
        SessionFile sessionFile = LimpadorArquivosTemporariosJobBean.TempFileUtil.getFile(file.getAttachment());
        if (sessionFile == null) {
            throw new MGEModelException("Por Favor informe um arquivo válido");
        }

        byte[] fileBytes = sessionFile.get();

        Gson parser = new Gson();
        DatasetUtils.InformacoesAnexo attachmentInfo = new DatasetUtils.InformacoesAnexo();
        attachmentInfo.name = file.getAttachment().toString();
        attachmentInfo.size = fileBytes.length;
        attachmentInfo.type = sessionFile.getContentType();
        attachmentInfo.lastModifiedDate = TimeUtils.getNow();

        // The stored blob is a metadata header followed by the raw file. Example: a 1000-byte file
        // with a 120-byte header is stored as 1120 bytes, while size still records 1000. The
        // header uses the platform default charset through getBytes().
        String attachment = "__start_fileinformation__" + parser.toJson(attachmentInfo) + "__end_fileinformation__";
        fileBytes = ArrayUtils.addAll(attachment.getBytes(), fileBytes);

        // The temporary file is removed before the save, so from here on the content exists only
        // in fileBytes.
        LimpadorArquivosTemporariosJobBean.TempFileUtil.deleteFile(file.getAttachment().toString());

        fields.put("ANEXO", fileBytes);

        // Marca que o anexo de comprovante esta permitido
        JapeSession.putProperty("br.com.meldaria.code.pec.financeiro.uploadanexopermitido", true);

        // The session property is true only around this single save. It is set back to false right
        // after, so later saves in the same session do not see the upload as permitted.
        BancoUtils.salvar("PecAnexo", fields);

        // Desmarca que o anexo de comprovante esta permitido, uma vez que ja foi submetido
        JapeSession.putProperty("br.com.meldaria.code.pec.financeiro.uploadanexopermitido", false);

        SuccessMessage message = new SuccessMessage();
        message.setMessage("Arquivo anexado com sucesso.");

        return message;
    }

    /**
     * Builds the bill PDF through the platform's BoletoSPBean. The configuration builder is
     * reached by reflection and receives a config element from SkwFinancialPrinterHelper. Output
     * is returned as a Base64 JSON string.
     */
    @Override
    public String printBill(BigDecimal financialId) throws Exception {
        JdbcWrapper jdbcWrapper = null;
        JapeSession.SessionHandle sessionHandle = null;
        NativeSql simplePrintSql = null;
        ResultSet simplePrintRs = null;

        try {
            sessionHandle = JapeSession.open();
            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
            jdbcWrapper = dwfFacade.getJdbcWrapper();
            jdbcWrapper.openSession();

            BoletoSPBean boletoSP = new BoletoSPBean();
            // The bean needs the session context stored in the JapeSession under this property, so
            // the property must already be set when this method runs.
            boletoSP.setSessionContext((SessionContext) JapeSession.getProperty("code.pec.financial.authentication"));

            // getDeclaredMethod finds a method declared on BoletoSPBean regardless of its access
            // level. setAccessible lets invoke call it.
            Method buildConfigMethod = BoletoSPBean.class.getDeclaredMethod("buildConfiguracaoBoleto", Element.class, JdbcWrapper.class);
            buildConfigMethod.setAccessible(true);

            // Obtem o parceiro autenticado
            BigDecimal partnerId = PecAuth.getCurrent().getIdPartner();

            if (partnerId == null) {
                throw new MGEModelException("Por favor informe o parceiro!");
            }

            simplePrintSql = new NativeSql(jdbcWrapper, SkwFinancialPrinterHelper.class, "SkwFinancialRepositoryImpl_quePrintBill.sql");
            simplePrintSql.setNamedParameter("NUFIN", financialId);
            simplePrintSql.setNamedParameter("CODPARC", partnerId);
            // The query filters by both NUFIN and CODPARC. A title belonging to another partner
            // therefore returns no row and is reported as unavailable, not as invalid.
            simplePrintRs = simplePrintSql.executeQuery();

            // Only the first row is read; any further rows are ignored.
            if (!simplePrintRs.next()) {
                throw new MGEModelException("Boleto indisponível");
            }

            // Passes the title id and the 17th column of that row (JDBC indexes start at 1) to
            // buildBillConfig. Changing the column order in the SQL file would change this value.
            BoletoHelper.ConfiguracaoBoleto configuracaoBoleto = (BoletoHelper.ConfiguracaoBoleto) buildConfigMethod.invoke(
                boletoSP,
                SkwFinancialPrinterHelper.buildBillConfig(financialId, simplePrintRs.getBigDecimal(17)), jdbcWrapper
            );

            BoletoHelper boletoHelper = new BoletoHelper();
            configuracaoBoleto.setTipoSaidaBoleto(1);
            boletoHelper.gerarBoleto(configuracaoBoleto);

            byte[] pdfBill = boletoHelper.getBoletosPDF();
            return ResponseUtils.getGson().toJson(Base64.encodeBase64String(pdfBill));
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Runs even when the query or the reflective call throws, releasing the JDBC session
            // and then the Jape session.
            JdbcWrapper.closeSession(jdbcWrapper);
            JapeSession.close(sessionHandle);
        }
    }
}
