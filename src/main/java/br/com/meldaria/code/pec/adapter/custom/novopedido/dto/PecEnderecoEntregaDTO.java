package br.com.meldaria.code.pec.adapter.custom.novopedido.dto;

import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomContext;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomModel;

import java.math.BigDecimal;

/**
 * Delivery address DTO for custom modules: the delivery address code and its city. The fields
 * start null and are filled only through the setters.
 */
public class PecEnderecoEntregaDTO extends PecCustomModel {

    /**
     * Both codes start null and are set independently. Nothing here ties the city to the delivery
     * address.
     */
    private BigDecimal codEnderecoEntrega;
    private BigDecimal codCidade;

    /**
     * Takes a raw context, so the model type is not checked at compile time.
     */
    public PecEnderecoEntregaDTO(PecCustomContext ctx) {
        super(ctx);
    }

    public BigDecimal getCodEnderecoEntrega() {
        return codEnderecoEntrega;
    }

    public void setCodEnderecoEntrega(BigDecimal codEnderecoEntrega) {
        this.codEnderecoEntrega = codEnderecoEntrega;
    }

    public BigDecimal getCodCidade() {
        return codCidade;
    }

    public void setCodCidade(BigDecimal codCidade) {
        this.codCidade = codCidade;
    }
}
