/*
 * Decides whether a customer has overdue debts that should block a new order. validar first reads
 * the VALIDADEBITO flag of the latest new-order configuration record. When the flag is on, the
 * customization hook answers first unless semPersonalizacao is set. Otherwise a financial-list
 * search looks for the partner's open, non-provisional records that are past due. The answer comes
 * back as a TituloAtraso holding a flag and a message, not as an exception.
 */
package br.com.meldaria.code.pec.helper.novopedido;

import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.enums.TipoCampoEnum;
import br.com.meldaria.code.pec.extensions.pedidos.PecTituloAtraso;
import br.com.meldaria.code.pec.helper.busca.BuscaHelper;
import br.com.meldaria.code.pec.model.Filtro;
import br.com.meldaria.code.pec.personalizacao.NovoPedidoPersonalizacao;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class ValidaTitulosAtrasoHelper {

	private BigDecimal codUsuario;
	private BigDecimal codParceiro;
	private BigDecimal codContato;
	private Boolean semPersonalizacao;
	private Boolean valida;

	public ValidaTitulosAtrasoHelper(BigDecimal codUsuario, BigDecimal codParceiro, BigDecimal codContato) {
		this.codUsuario = codUsuario;
		this.codParceiro = codParceiro;
		this.codContato = codContato;
		semPersonalizacao = false;
		valida = this.valida;
	}

	/**
	 * Reads VALIDADEBITO from the PECNPD row with the highest CODNPD; any error returns false,
	 * which disables the check.
	 */
	private boolean valida() {
		JapeSession.SessionHandle hnd = null;
		try {
			hnd = JapeSession.open();
			JapeWrapper configNovoPedidoDAO = JapeFactory.dao("PecConfiguracaoNovoPedido");
			DynamicVO configNovoPedidoVO = configNovoPedidoDAO.findOne("CODNPD = (SELECT MAX(CODNPD) FROM PECNPD )");
			return configNovoPedidoVO.asBoolean("VALIDADEBITO");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			JapeSession.close(hnd);
		}
	}

	/**
	 * The configuration flag is read on every call through the method, each time in its own
	 * session.
	 */
	public TituloAtraso validar() {
		if (this.valida()) {
			EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
			NovoPedidoPersonalizacao personalizacao = new NovoPedidoPersonalizacao(codUsuario, codParceiro, codContato, dwfFacade);
            try {
                if (!semPersonalizacao) {
                    PecTituloAtraso valorValido = personalizacao.validaTitulosAtraso();
                    // A non-default hook response is returned as is, so the hook can both report
                    // overdue debts and suppress them.
                    if (!personalizacao.defaultResponse()) {
                        return new TituloAtraso(valorValido.getTituloAtraso(), valorValido.getMensagem());
                    }
                }
                if (this.existTituloEmAtraso()) {
                    return new TituloAtraso(true, "Existem débitos em atraso");
                }
            } catch (MGEModelException e) {
                return new TituloAtraso(false, null);
            }
		}

		return new TituloAtraso(false, null);
	}


	/**
	 * Matches records of this partner with no settlement date, a due date before the database's
	 * current date, RECDESP 1 and PROVISAO 'N'.
	 */
	private Boolean existTituloEmAtraso() {
		Filtro filtro = new Filtro();

		filtro.addFiltroObrigatorio("CODPARC", this.codParceiro, TipoCampoEnum.INTEIRO);
		filtro.addFiltroObrigatorio("DHBAIXA", "IS NULL", TipoCampoEnum.DATA, "DHBAIXA IS NULL");
		// The fourth argument supplies the actual condition for DTVENC.
		filtro.addFiltroObrigatorio("DTVENC", "IS NULL", TipoCampoEnum.DATA, "DTVENC < dbdate()");
		filtro.addFiltroObrigatorio("RECDESP", 1, TipoCampoEnum.INTEIRO);
		filtro.addFiltroObrigatorio("PROVISAO", "N", TipoCampoEnum.TEXTO);

		Map<String, Object> camposAuxiliaresCamposInjectors = new HashMap<>();
		camposAuxiliaresCamposInjectors.put("CODPARC", codParceiro);

		BuscaHelper buscaHelper = new BuscaHelper(OrigemConfigEnum.LISTA_FINANCEIRO, filtro, false, camposAuxiliaresCamposInjectors);

		try {
			// Requests only page 0 with size 1 and reads the total count, so a single match is
			// enough; a search failure counts as no overdue debt.
			return buscaHelper.busca(0, 1).getTotalElements() > 0;
		} catch (Exception e) {
			return false;
		}
	}

	public void setSemPersonalizacao(Boolean semPersonalizacao) {
		this.semPersonalizacao = semPersonalizacao;
	}

	/**
	 * atraso tells whether overdue debts were found; mensagem carries the text to show, or null.
	 */
	public static class TituloAtraso {
		private Boolean atraso;
		private String mensagem;

		public TituloAtraso(Boolean atraso, String mensagem) {
			this.atraso = atraso;
			this.mensagem = mensagem;
		}

		public Boolean getAtraso() {
			return atraso;
		}

		public void setAtraso(Boolean atraso) {
			this.atraso = atraso;
		}

		public String getMensagem() {
			return mensagem;
		}

		public void setMensagem(String mensagem) {
			this.mensagem = mensagem;
		}
	}
}
