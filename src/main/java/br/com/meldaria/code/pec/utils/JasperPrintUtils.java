package br.com.meldaria.code.pec.utils;

import com.google.api.client.util.Base64;

import java.math.BigDecimal;
import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperPrint;

/**
 * Classe de apoio de geração de Jaspers
 */
public class JasperPrintUtils {

	/**
	 * Junta {@link JasperPrint}
	 * @param lista {@link List}
	 * @param nuNota {@link BigDecimal}
	 * @return
	 * {@link JasperPrint}
	 */
	public static JasperPrint juntar(List<JasperPrint> lista, BigDecimal nuNota) {
		// An empty list returns null. A null list throws NullPointerException.
		if (lista.isEmpty()) {
			return null;
		}
		
		// The first print is changed in place and returned. Anyone holding it sees the new name
		// and the appended pages.
		JasperPrint resultado = lista.iterator().next();
		Object[] jaspersArray = lista.toArray();
		
		if(nuNota != null){
			resultado.setName("Impressao_Nota_Boleto_" + nuNota);
		}

		// Starts at 1 because index 0 is the target. Pages of the other prints are appended in
		// list order.
		for (int i = 1; i < lista.size(); i++) {

			JasperPrint corrente = (JasperPrint) jaspersArray[i];
			@SuppressWarnings("unchecked")
			List<JRPrintPage> pages = corrente.getPages();

			for (JRPrintPage page : pages) {
				resultado.addPage(page);
			}
		}

		return resultado;
	}
	
	/**
	 * Converte o jasper para Base64
	 * @param jp {@link JasperPrint}
	 * @return {@link String}
	 * @throws JRException
	 */
	public static String paraBase64(JasperPrint jp) throws JRException {
		if(jp == null) {
			return null;
		}
		// Exports to PDF bytes and then encodes them as Base64. A null print gives null.
		return new String(Base64.encodeBase64String(JasperExportManager.exportReportToPdf(jp)));
	}
	
	/**
	 * Junta {@link JasperPrint} e Transforma para Base64
	 * @param lista {@link List}
	 * @return {@link String}
	 * @throws JRException
	 */
	public static String juntarTransformarB64(List<JasperPrint> lista) throws JRException {
		// An empty list returns null before juntar is called.
		if (lista.isEmpty()) {
			return null;
		}
		String resposta = JasperPrintUtils.paraBase64(JasperPrintUtils.juntar(lista, null));
		
		return resposta;	
	}
	
	/**
	 * Junta {@link JasperPrint} Transforma para Base64 e seta o nome
	 * @param lista {@link List}
	 * @param nuNota
	 * @return {@link String}
	 * @throws JRException
	 */
	public static String juntarTransformarBase64(List<JasperPrint> lista, BigDecimal nuNota) throws JRException {
		if (lista.isEmpty()) {
			return null;
		}

		String resposta = JasperPrintUtils.paraBase64(juntar(lista, nuNota));
		return resposta;
	}
	
}
