package br.com.meldaria.code.pec.helper;

import br.com.meldaria.code.pec.adapter.skw.financial.helper.SkwFinancialPrinterHelper;
import br.com.meldaria.code.pec.adapter.skw.financial.helper.SkwFinancialSaveHelper;
import br.com.meldaria.code.pec.adapter.skw.neworder.payment.helper.PaymentHelper;
import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.model.Financeiro;
import br.com.meldaria.code.pec.model.KeyValueObject;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.code.pec.utils.JasperPrintUtils;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.comercial.ImpressaoNotaHelpper;
import br.com.meldaria.modelcore.facades.LimpadorArquivosTemporariosJobBean;
import br.com.meldaria.modelcore.util.DatasetUtils;

import com.google.api.client.util.Base64;
import com.google.gson.Gson;
import com.meldaria.util.SessionFile;
import com.meldaria.util.TimeUtils;

import io.codetec.pec.domain.entity.shared.commons.KeyValue;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JasperPrint;

import org.apache.commons.lang.ArrayUtils;
import org.jdom.Element;

/**
 * Financial titles of the portal: negotiation types, bill, invoice (DANFE and XML), proof of
 * payment upload and the financial screen settings (PecConfiguracaoFinanceiro, table PECCFI).
 */
public class FinanceiroHelper {

    /**
     * Entity of the financial settings; the readers here use record 1, except customConfig.
     */
    private static final String INSTANCIA_CONFIGURACAO = "PecConfiguracaoFinanceiro";
    private static final BigDecimal CODIGO_CONFIGURACAO = BigDecimal.ONE;

    /**
     * Negotiation types the partner may use: only its exit suggestion when the partner is flagged
     * PECNEGPAD, otherwise every portal type of its authorization groups. The key is CODTIPVENDA
     * as a BigDecimal and the value DESCRTIPVENDA.
     */
    public ArrayList<KeyValueObject> listarTiposNegociacao(BigDecimal codParceiro) throws Exception {
        ArrayList<KeyValueObject> tiposNegociacao = new ArrayList<>();

        for (KeyValue tipoNegociacao : new PaymentHelper().listNegotiationTypes(codParceiro)) {
            // The key arrives as an Object; going through toString turns any numeric key into a
            // BigDecimal, and a non-numeric key throws NumberFormatException.
            tiposNegociacao.add(new KeyValueObject(new BigDecimal(tipoNegociacao.getKey().toString()), tipoNegociacao.getValue()));
        }

        return tiposNegociacao;
    }

    /**
     * The partner's exit suggestion (TGFCPL.SUGTIPNEGSAID) with its key as a BigDecimal, or null
     * when the partner has none.
     */
    public static KeyValueObject buscarSugestaoSaida(BigDecimal codParc) throws Exception {
        KeyValue sugestao = PaymentHelper.findExitSuggestion(codParc);

        if (sugestao == null) {
            return null;
        }

        return new KeyValueObject(new BigDecimal(sugestao.getKey().toString()), sugestao.getValue());
    }

    /**
     * Request body for the bill reprint of the title, with the title's bill report (NURFE). The
     * title must have been read with buildInfoConfigBoleto.
     */
    public static Element buildConfigBoleto(Financeiro financeiro) throws MGEModelException {
        // A null title and a title without number both fail with the same message.
        if (financeiro == null || financeiro.getNuFin() == null) {
            throw new MGEModelException("Boleto indisponível");
        }

        // Through longValue any fractional part or scale is dropped, so 123.00 is sent as 123.
        BigDecimal nuFin = BigDecimal.valueOf(financeiro.getNuFin().longValue());
        // A title without a bill report sends 0 rather than null.
        BigDecimal nuRfe = financeiro.getNuRfe() == null ? BigDecimal.ZERO : BigDecimal.valueOf(financeiro.getNuRfe().longValue());

        return SkwFinancialPrinterHelper.buildBillConfig(nuFin, nuRfe);
    }

    /**
     * DANFE of the invoice linked to the title, as Base64 of the PDF.
     */
    public String impressaoNota(BigDecimal nuFin) throws Exception {
        DynamicVO financeiroVO = findFinanceiro(nuFin);

        BigDecimal nuNota = financeiroVO.asBigDecimal("NUNOTA");
        if (nuNota == null) {
            throw new MGEModelException("Nota não encontrada");
        }

        ImpressaoNotaHelpper impressaoNotaHelpper = new ImpressaoNotaHelpper();
        impressaoNotaHelpper.inicializaNota(nuNota);
        impressaoNotaHelpper.validacoesImpressaoNota();
        Collection<DynamicVO> notasJP = impressaoNotaHelpper.gerarJasperPrintAnexo(0);

        ArrayList<JasperPrint> notas = new ArrayList<>();
        // A null result is treated like an empty one and ends in the error below.
        if (notasJP != null) {
            for (DynamicVO notaJP : notasJP) {
                // Each VO carries its print under JASPERPRINT; all are merged into one file.
                notas.add((JasperPrint) notaJP.getProperty("JASPERPRINT"));
            }
        }

        if (notas.isEmpty()) {
            throw new MGEModelException("Download da Danfe não disponível");
        }

        return JasperPrintUtils.juntarTransformarBase64(notas, nuNota);
    }

    /**
     * XML of the electronic invoice linked to the title, as Base64. Fails when the invoice has no
     * XML stored yet.
     */
    public String geraNotaXml(BigDecimal nuFin) throws Exception {
        DynamicVO financeiroVO = findFinanceiro(nuFin);

        BigDecimal nuNota = financeiroVO.asBigDecimal("NUNOTA");
        if (nuNota == null) {
            throw new MGEModelException("Financeiro não possui nota vinculada.");
        }

        // Checked first, so a missing stored XML fails before the portal XML is generated.
        DynamicVO arquivoNFeVO = JapeFactory.dao("ArquivoNFe").findOne("this.NUNOTA = ?", nuNota);
        if (arquivoNFeVO == null || arquivoNFeVO.getProperty("XML") == null) {
            throw new MGEModelException("Download do XML não disponivel!");
        }

        String xml = SkwFinancialPrinterHelper.generateXmlInvoicePortal(nuNota);
        // The generator may also return null; that gives the same message.
        if (xml == null) {
            throw new MGEModelException("Download do XML não disponivel!");
        }

        // Encoded from UTF-8 bytes, so the client must decode the Base64 result as UTF-8.
        return Base64.encodeBase64String(xml.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Whether the portal accepts a proof of payment for a title (ENVIACOMPROVANTE of configuration
     * 1). A missing configuration, or any error reading it, gives false.
     */
    public static boolean anexacaoComprovanteFinanceiro() {
        try {
            DynamicVO configVO = JapeFactory.dao(INSTANCIA_CONFIGURACAO).findByPK(CODIGO_CONFIGURACAO);
            return configVO != null && configVO.asBoolean("ENVIACOMPROVANTE");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Stores the uploaded file (a temporary file key) as a proof of payment (PecAnexo) of the title,
     * creating the title's PecComprovante record on first use. The title must be of the given partner.
     */
    public static void salvarComprovante(BigDecimal codUsu, BigDecimal codParceiro, BigDecimal codContato, BigDecimal nuFin, String arquivo, String descricao) throws Exception {
        DynamicVO financeiroVO = JapeFactory.dao("Financeiro").findByPK(nuFin);
        // Unknown titles and titles of another partner give the same error. A null codParceiro or
        // a title without CODPARC throws NullPointerException instead.
        if (financeiroVO == null || codParceiro.compareTo(financeiroVO.asBigDecimal("CODPARC")) != 0) {
            throw new MGEModelException("Por favor informe um financeiro válido!");
        }
        // Done before the file is read, so a bad file key still leaves the PecComprovante record
        // created.
        DynamicVO comprovanteVO = JapeFactory.dao("PecComprovante").findOne("this.NUFIN = (?)", nuFin);
        if (comprovanteVO == null) {
            SkwFinancialSaveHelper.createFinancialProof(nuFin);
        }

        SessionFile sessionFile = LimpadorArquivosTemporariosJobBean.TempFileUtil.getFile(arquivo);
        if (sessionFile == null) {
            throw new MGEModelException("Por Favor informe um arquivo válido");
        }

        byte[] bytesArquivo = sessionFile.get();

        // The file is stored with its description header in front, as the host keeps attachments.
        DatasetUtils.InformacoesAnexo informacoesAnexo = new DatasetUtils.InformacoesAnexo();
        informacoesAnexo.name = arquivo;
        informacoesAnexo.size = bytesArquivo.length;
        informacoesAnexo.type = sessionFile.getContentType();
        informacoesAnexo.lastModifiedDate = TimeUtils.getNow();

        String cabecalho = "__start_fileinformation__" + new Gson().toJson(informacoesAnexo) + "__end_fileinformation__";
        // The header goes in front of the file bytes: a 1,000-byte file with a 200-byte header is
        // stored as 1,200 bytes, while size keeps 1,000.
        bytesArquivo = ArrayUtils.addAll(cabecalho.getBytes(), bytesArquivo);

        // Deleted before saving, so when the save fails the file has to be uploaded again.
        LimpadorArquivosTemporariosJobBean.TempFileUtil.deleteFile(arquivo);

        Map<String, Object> campos = new HashMap<>();
        campos.put("CODUSU", codUsu);
        campos.put("CODPARC", codParceiro);
        campos.put("CODCTT", codContato);
        campos.put("NUFIN", nuFin);
        campos.put("DTENVIO", TimeUtils.getNow());
        campos.put("DESCRICAO", descricao);
        campos.put("ANEXO", bytesArquivo);

        // The attachment listener accepts the upload only while this flag is on.
        JapeSession.putProperty("br.com.meldaria.code.pec.financeiro.uploadanexopermitido", true);
        try {
            BancoUtils.salvar("PecAnexo", campos);
        } finally {
            // Reset in finally so the flag does not stay on for later saves in the session when
            // salvar throws.
            JapeSession.putProperty("br.com.meldaria.code.pec.financeiro.uploadanexopermitido", false);
        }
    }

    /**
     * The reports column shows only when the configuration enables it and at least one active
     * report exists for the financial list. Any exception, such as a missing configuration record,
     * yields false.
     */
    public static Boolean exibeRelatorios() {
        try {
            DynamicVO configVO = JapeFactory.dao(INSTANCIA_CONFIGURACAO).findOne("CODCFI = (?)", CODIGO_CONFIGURACAO);
            // Reports of configuration 1 are counted, and only active ones of the financial list
            // origin.
            Collection<DynamicVO> relatoriosConfigurados = JapeFactory.dao("PecRelatorios").find("CODCFG = (?) AND ORIGEM = (?) AND ATIVO = 'S'", BigDecimal.ONE, OrigemConfigEnum.LISTA_FINANCEIRO.getChave());

            // The reports query runs even when the flag is off; both must hold to show the column.
            if (configVO != null && configVO.asBoolean("EXBRELATORIO") && relatoriosConfigurados != null && !relatoriosConfigurados.isEmpty()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Settings of the financial screen: search placeholder, reports column and proof upload. Uses
     * the configuration record with the highest key; on any error the map holds what was read.
     */
    public static HashMap<String, Object> customConfig() {
        HashMap<String, Object> map = new HashMap<>();

        try {
            JapeWrapper configDAO = JapeFactory.dao(INSTANCIA_CONFIGURACAO);
            // Takes the highest CODCFI, unlike the other readers here, which use record 1.
            DynamicVO configVO = configDAO.findOne("CODCFI = (SELECT MAX(CODCFI) FROM PECCFI)");

            // With no configuration the map stays empty rather than holding defaults, so a missing
            // key means nothing was read.
            if (configVO != null) {
                map.put("PLACEBUSCA", configVO.asString("PLACEBUSCA"));
                map.put("EXBRELATORIO", configVO.asBoolean("EXBRELATORIO"));
                map.put("ENVIACOMPROVANTE", configVO.asBoolean("ENVIACOMPROVANTE"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return map;
    }

    /**
     * Shared by the invoice downloads: a null number and an unknown title fail with different
     * messages.
     */
    private static DynamicVO findFinanceiro(BigDecimal nuFin) throws Exception {
        if (nuFin == null) {
            throw new MGEModelException("Por favor informe o numero do financeiro!");
        }

        DynamicVO financeiroVO = JapeFactory.dao("Financeiro").findByPK(nuFin);
        if (financeiroVO == null) {
            throw new MGEModelException("Título não encontrado");
        }

        return financeiroVO;
    }
}
