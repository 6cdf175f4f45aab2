/*
 * List model for a service order keyed by NUMOS. Like PecDetalheOrdemServico, it adds the order
 * number from metadata, then one injected value per configured injector, computed against the
 * order read once from the context entity.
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

public class PecOrdemServico extends PecModel {

	private static final String PK = "NUMOS";

	private BigDecimal numOs;

	public PecOrdemServico(PecContexto<PecOrdemServico> ctx, BigDecimal numOS) {
		super(ctx);
		this.numOs = numOS;
	}

	@Override
	protected void buildPkFields() {
		PecCampoDinamico campoNumOs = this.camposMetadata.get(PK);

		// Requires a NUMOS entry in camposMetadata; the key string also serves as the value's last
		// constructor argument.
		this.camposValue.add(new CampoDinamicoValor(campoNumOs.getNuCampo(), getOrigem(), this.numOs, PK));
	}

	/**
	 * This override is declared public, while the other models keep this hook protected, so it can
	 * also be called from outside the hierarchy.
	 */
	@Override
	public void buildInjectedFields() throws Exception {
		if (this.camposDinamicosInjectors != null) {
			CampoDinamicoInject campoDinamicoInjector;
			JapeWrapper ordemServicoDAO;
			DynamicVO ordemServicoVO;

			ordemServicoDAO = JapeFactory.dao(this.ctx.getEntity());
			// The record is looked up once and shared by every injector; the loop adds nothing
			// when camposDinamicosInjectors is empty.
			ordemServicoVO = ordemServicoDAO.findByPK(this.numOs);
			for (Iterator<CampoDinamicoInject> campoDinamicoInjectorI = this.camposDinamicosInjectors
					.iterator(); campoDinamicoInjectorI.hasNext();) {

				campoDinamicoInjector = campoDinamicoInjectorI.next();

				this.camposValue.add(campoDinamicoInjector.getCampoDinamicoInjector().injectValue(this.numOs,
						ordemServicoVO, new HashMap<String, Object>()));
			}
		}
	}

	public BigDecimal getNumOs() {
		return numOs;
	}
}
