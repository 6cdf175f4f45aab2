/*
 * Mutable holder for a sale type code and description, attached to a PecCustomContext via
 * PecCustomModel and filled through setters after construction.
 */
package br.com.meldaria.code.pec.adapter.custom.novopedido.dto;

import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomContext;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomModel;

import java.math.BigDecimal;

public class PecTipoNegociacaoDTO extends PecCustomModel {

    private BigDecimal codTipVenda;
    private String descrTipVenda;

    /**
     * Takes a raw PecCustomContext and sets only the context, so both fields start null.
     */
    public PecTipoNegociacaoDTO(PecCustomContext ctx) {
        super(ctx);
    }

    public BigDecimal getCodTipVenda() {
        return codTipVenda;
    }

    public void setCodTipVenda(BigDecimal codTipVenda) {
        this.codTipVenda = codTipVenda;
    }

    public String getDescrTipVenda() {
        return descrTipVenda;
    }

    public void setDescrTipVenda(String descrTipVenda) {
        this.descrTipVenda = descrTipVenda;
    }
}
