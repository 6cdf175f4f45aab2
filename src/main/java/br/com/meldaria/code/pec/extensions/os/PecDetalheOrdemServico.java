/*
 * Detail model for one service order keyed by NUMOS. buildPkFields adds the order number as a
 * dynamic field value. buildInjectedFields reads the order once through a DAO for the context
 * entity and appends one value per configured injector to camposValue.
 */
package br.com.meldaria.code.pec.extensions.os;

import br.com.meldaria.code.pec.extensions.PecCampoDinamico;
import br.com.meldaria.code.pec.extensions.PecContexto;
import br.com.meldaria.code.pec.extensions.PecModel;
import br.com.meldaria.code.pec.model.CampoDinamicoInject;
import br.com.meldaria.code.pec.model.CampoDinamicoValor;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;

public class PecDetalheOrdemServico extends PecModel {

	private static final String PK = "NUMOS";

	private BigDecimal numOs;

	public PecDetalheOrdemServico(PecContexto<PecDetalheOrdemServico> ctx, BigDecimal numOs) {
		super(ctx);
		this.numOs = numOs;
	}

	@Override
	protected void buildPkFields() {
		// Requires metadata for NUMOS to be present, because getNuCampo is called on the lookup
		// result directly.
		PecCampoDinamico campoNumOs = this.camposMetadata.get(PK);

		this.camposValue.add(new CampoDinamicoValor(campoNumOs.getNuCampo(), getOrigem(), this.numOs, PK));
	}

	@Override
	protected void buildInjectedFields() throws Exception {
		if (this.camposDinamicosInjectors != null) {
			CampoDinamicoInject campoDinamicoInjector;
			JapeWrapper ordemServicoDAO;
			DynamicVO ordemServicoVO;

			// The entity comes from ctx; PecOrdemServicoAction.detalhes sets it to OrdemServico
			// before delegating.
			ordemServicoDAO = JapeFactory.dao(this.ctx.getEntity());
			ordemServicoVO = ordemServicoDAO.findByPK(this.numOs);
			for (Iterator<CampoDinamicoInject> campoDinamicoInjectorI = this.camposDinamicosInjectors
					.iterator(); campoDinamicoInjectorI.hasNext();) {

				campoDinamicoInjector = campoDinamicoInjectorI.next();

				// Each injector gets a fresh empty parameter map, so request parameters never
				// reach these fields, unlike in PecFinanceiro.
				this.camposValue.add(campoDinamicoInjector.getCampoDinamicoInjector().injectValue(this.numOs,
						ordemServicoVO, new HashMap<String, Object>()));
			}
		}
	}
}
