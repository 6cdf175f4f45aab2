/*
 * Model for one service-order item with a two-part key. It only overrides buildPkFields, adding
 * the order number and then the item number to camposValue.
 */
package br.com.meldaria.code.pec.extensions.os;

import br.com.meldaria.code.pec.extensions.PecCampoDinamico;
import br.com.meldaria.code.pec.extensions.PecContexto;
import br.com.meldaria.code.pec.extensions.PecModel;
import br.com.meldaria.code.pec.model.CampoDinamicoValor;

import java.math.BigDecimal;

public class PecItemOrdemServico extends PecModel {

	private static final String PK_1 = "NUMOS";
	private static final String PK_2 = "NUMITEM";

	private BigDecimal numOs;
	private BigDecimal numItem;

	public PecItemOrdemServico(PecContexto<PecItemOrdemServico> ctx, BigDecimal numOS, BigDecimal numItem) {
		super(ctx);
		this.numOs = numOS;
		this.numItem = numItem;
	}

	@Override
	protected void buildPkFields() {
		PecCampoDinamico campoNumOs = this.camposMetadata.get(PK_1);
		PecCampoDinamico campoNumItem = this.camposMetadata.get(PK_2);

		this.camposValue.add(new CampoDinamicoValor(campoNumOs.getNuCampo(), getOrigem(), this.numOs, PK_1));
		// Metadata is looked up with NUMITEM but the value is labelled NUITEM, so code reading the
		// item number by label must use NUITEM.
		this.camposValue.add(new CampoDinamicoValor(campoNumItem.getNuCampo(), getOrigem(), this.numItem, "NUITEM"));
	}

	public BigDecimal getNumOs() {
		return numOs;
	}

	public BigDecimal getNumItem() {
		return numItem;
	}
}
