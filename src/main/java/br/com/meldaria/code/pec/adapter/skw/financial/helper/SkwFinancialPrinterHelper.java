/*
 * Builds two print payloads: an NF-e XML string for one stored invoice, and a JDOM request body
 * with bill (boleto) print settings for one financial record. The invoice path loads the invoice
 * header, queries the company's state, CNPJ, environment and document model, passes them to
 * NFeUtils.buildXmlEnvCli, and then adds the NF-e namespace to the root tag. The bill path only
 * assembles elements, with fixed option values plus the report code and the financial id. The two
 * static methods share no state and can be called in any order.
 */
package br.com.meldaria.code.pec.adapter.skw.financial.helper;

import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.comercial.nfe.NFeUtils;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;

public class SkwFinancialPrinterHelper {

	/**
	 * Written into the agrupamentoBoleto attribute through String.valueOf, so the attribute reads
	 * "4".
	 */
	private static final int BILL_GROUPING_BY_OUR_NUMBER = 4;


	/**
	 * @description Gera o XML da nota que irá ser enviado ao portal para impressão da DANFE em PDF
	 */
	
	public static String generateXmlInvoicePortal(BigDecimal invoiceId) {
		
		// These are declared before the try so the finally block can release them; xmlStr stays
		// null if no row is found or any step throws.
		EntityFacade dwfEntityFacade = null;
		JdbcWrapper jdbc = null;
		NativeSql sql = null;
		ResultSet rs = null;
		Map<String, String> params = null;
		String xmlStr = null;
		
		try {

			dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfEntityFacade.getJdbcWrapper();
			sql = new NativeSql(jdbc);
			
			// The header is loaded first because its ArquivoNFe reference and the header itself
			// are both passed to the XML builder.
			DynamicVO noteVO = JapeFactory.dao("CabecalhoNota").findByPK(new Object[] { invoiceId });
			
			params = new HashMap<>();
			
			sql.appendSql("SELECT this.NUNOTA, this.CODEMP, this.CHAVENFE,");
			sql.appendSql("       TPO.TIPMOV, TPO.CODMODDOC, ");
			sql.appendSql("       EMP.CGC, GEMP.VERSAONFE, ");
			sql.appendSql("       NFE.XML, NFE.XMLENVCLI, NFE.XMLPROTAUTNOT, NFE.XMLENVCLICARTA, NFE.CHAVENFE as CHAVETGFNFE, ");
			sql.appendSql("       UFS.UF, GEMP.NFE ");
			sql.appendSql("  FROM TGFCAB this ");
			sql.appendSql(" INNER JOIN TGFTOP TPO ON (TPO.CODTIPOPER = this.CODTIPOPER AND TPO.DHALTER = this.DHTIPOPER) ");
			sql.appendSql(" INNER JOIN TSIEMP EMP ON (EMP.CODEMP = this.CODEMP) ");
			sql.appendSql("  LEFT JOIN TGFNFE NFE ON (NFE.NUNOTA = this.NUNOTA) ");
			sql.appendSql(" INNER JOIN TGFEMP GEMP ON (GEMP.CODEMP = this.CODEMP) ");
			sql.appendSql(" INNER JOIN TSICID CID ON (EMP.CODCID = CID.CODCID) ");
			sql.appendSql(" INNER JOIN TSIUFS UFS ON (UFS.CODUF = CID.UF) ");
			sql.appendSql(" WHERE this.NUNOTA = :NUNOTA");
			sql.setNamedParameter("NUNOTA", invoiceId);
			rs = sql.executeQuery();

			// Only the first row is read; because TGFNFE is LEFT JOINed, an invoice without an NFe
			// row still returns a row, with null NFe columns.
			if (rs.next()) {

				byte[] xmlEnv;

				params.put("xmlAssinado", "true");
				
				params.put("uf", rs.getString("UF"));
				params.put("cnpj", rs.getString("CGC"));
				// The environment type is taken from the company's GEMP.NFE column.
				params.put("tipoAmbiente", rs.getString("NFE"));
				params.put("opcaoEnvio", "1");

 				xmlEnv = NFeUtils.buildXmlEnvCli(params, noteVO, rs.getInt("CODMODDOC"),
						noteVO.asDymamicVO("ArquivoNFe"));

				xmlStr = new String(xmlEnv, StandardCharsets.UTF_8);
				// replaceAll takes a regex, but "<NFe>" has no special characters, so it matches
				// literally; a root tag that already carries attributes is left unchanged.
				xmlStr = xmlStr.replaceAll("<NFe>", "<NFe xmlns=\"http://www.portalfiscal.inf.br/nfe\">");
			}

		} catch (Exception e) {
			// Failures are printed and swallowed, so the caller gets null instead of an exception.
			e.printStackTrace();
		} finally {
			// The statement is released before its JDBC session is closed.
			NativeSql.releaseResources(sql);
			JdbcWrapper.closeSession(jdbc);
		}

		return xmlStr;
	}
	

	/**
	 * Returns requestBody containing configBoleto, which holds one boleto and one titulo element;
	 * a null nurfe or financialId throws NullPointerException on toString.
	 */
	public static Element buildBillConfig(BigDecimal financialId, BigDecimal nurfe) throws MGEModelException {

		Element requestBody = new Element("requestBody");
		
		Element boleto;
		Element configBoleto = new Element("configBoleto");
		configBoleto.setAttribute("agrupamentoBoleto", String.valueOf(BILL_GROUPING_BY_OUR_NUMBER)); // Agrupa os boletos por Nosso Numero
		configBoleto.setAttribute("ordenacaoParceiro", "1"); // Ordena o título do relatório por parceiro
		configBoleto.setAttribute("dupRenegociadas", "false"); // Desabilita a opção de emitir duplicatas renegociadas
		configBoleto.setAttribute("gerarNumeroBoleto", "false");// Desabilt a opção de gerar número do boleto
		configBoleto.setAttribute("codigoConta", "");
		configBoleto.setAttribute("codBco", "");
		configBoleto.setAttribute("codEmp", "");
		configBoleto.setAttribute("nossoNumComecando", "0");
		configBoleto.setAttribute("alterarTipoTitulo", "false");
		configBoleto.setAttribute("tipoTitulo", "-1"); // Não alterar tipo de título
		configBoleto.setAttribute("bcoIgualConta", "false");
		configBoleto.setAttribute("empIgualConta", "false");
		configBoleto.setAttribute("reimprimir", "true");
		configBoleto.setAttribute("tipoReimpressao", "T"); // Reimprimir individualmente
		configBoleto.setAttribute("registraConta", "false");
		configBoleto.setAttribute("codigoRelatorio", nurfe.toString());
		configBoleto.setAttribute("codCtaBcoInt", "");
		configBoleto.setAttribute("boletoRapido", "false");
		configBoleto.setAttribute("telaImpressaoBoleto", "true");
		 	
		// Boleto
		boleto = new Element("boleto");
		// The empty binicial and bfinal attributes give no bill number range.
		configBoleto.addContent(boleto);
		boleto.setAttribute("binicial", "");
		boleto.setAttribute("bfinal", "");

		// Título
		Element ElementTitle = new Element("titulo");
		// The title id is written as its plain decimal text, for example 1234 becomes "1234".
		ElementTitle.setText(financialId.toString());
		
		configBoleto.addContent(ElementTitle);
		requestBody.addContent(configBoleto);

		return requestBody;
	}

}
