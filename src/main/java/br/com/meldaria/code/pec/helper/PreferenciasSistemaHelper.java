/*
 * Reads system parameters through MGECoreParameter and casts each to the type its caller expects.
 * Parameters of this module are looked up under MODULO, the others by key alone. Some getters let
 * exceptions reach the caller, while the model note falls back to zero and the boolean flags fall
 * back to false. The API address falls back to the layout configuration and is then normalized by
 * LoginHelper.
 */
package br.com.meldaria.code.pec.helper;

import br.com.meldaria.modelcore.util.MGECoreParameter;

import com.meldaria.util.StringUtils;

import java.math.BigDecimal;

public class PreferenciasSistemaHelper {

	/**
	 * Module name passed as the first argument of every module-scoped parameter lookup.
	 */
	private static final String MODULO = "mge.codepec";

	public static BigDecimal getModeloNotaPedido(){
		try {
			// On any failure the stack trace is printed and zero is returned, which
			// gerarNotaPedido then uses as its model note.
			return (BigDecimal)  MGECoreParameter.getParameter(MODULO, "br.com.meldaria.codepec.parametro.pecmodped");
		} catch (Exception e) {
			e.printStackTrace();
			return BigDecimal.ZERO;
		}
	}


	public static Boolean getLocalPadraoUtilizaLocal() throws Exception {
		return (Boolean) MGECoreParameter.getParameter("com.usalocal.valor.padrao");
	}

	public static BigDecimal getLocalPadrao() throws Exception {
		return (BigDecimal) MGECoreParameter.getParameter("com.local.padrao");
	}

	public static Boolean utilizaLocal() throws Exception {
		return (Boolean) MGECoreParameter.getParameter("com.utiliza.local");
	}

	public static String getMascaraFaq() throws Exception {
		return (String) MGECoreParameter.getParameter(MODULO, "br.com.meldaria.codepec.parametro.mascfaq");
	}

	public static String getProcedurePrecoDinamico() throws Exception {
		return (String) MGECoreParameter.getParameter("mgecom.nome.proc.registrar.consulta.produtos");
	}

	public static BigDecimal getModeloNotaPrecoDinamico() throws Exception {
		return (BigDecimal) MGECoreParameter.getParameter("mgecom.modelo.cabecalho.para.calculo.preco.dinamico");
	}

	public static String getUrlWeb() throws Exception {
		return (String) MGECoreParameter.getParameter(MODULO, "br.com.meldaria.codepec.parametro.pecurlweb");
	}

	public static String getUrlApi() throws Exception {
		String url = (String) MGECoreParameter.getParameter(MODULO, "br.com.meldaria.codepec.parametro.pecurlapi");
		// When the module parameter is empty, the address configured in the layout settings is
		// used.
		if (StringUtils.isEmpty(url)) {
			url = ConfiguracoesLayoutHelper.getApi();
		}

		// Both sources pass through tratarUrl before being returned.
		return LoginHelper.tratarUrl(url);
	}

	/**
	 * This flag and the ones below return false instead of throwing when the parameter cannot be
	 * read.
	 */
	public static Boolean usaImobilizado() {
		try {
			return (Boolean) MGECoreParameter.getParameter("mgecom.usa.imobilizado");
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Used together with listaOrcamentos to decide whether placed-order lists are filtered by
	 * PECORC.
	 */
	public static Boolean utilizaOrcamento() {
		try {
			return (Boolean) MGECoreParameter.getParameter(MODULO, "br.com.meldaria.codepec.parametro.pecorcamento");
		} catch (Exception e) {
			return false;
		}
	}
	
	public static Boolean listaOrcamentos() {
		try {
			return (Boolean) MGECoreParameter.getParameter(MODULO, "br.com.meldaria.codepec.parametro.pecorcamento.lista");
		} catch (Exception e) {
			return false;
		}
	}
	
	public static Boolean isMultiEmpresa() {
		try {
			return (Boolean) MGECoreParameter.getParameter(MODULO, "br.com.meldaria.codepec.parametro.multi.empresa");
		} catch (Exception e) {
			return false;
		}
	}
	
}
