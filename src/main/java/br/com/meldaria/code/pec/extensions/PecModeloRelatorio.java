package br.com.meldaria.code.pec.extensions;

import java.math.BigDecimal;

/**
 * Classe ModeloRelatorio que define os campos que seram listados na PEC.
 * Ver PecRequest, PecResponse, PecPageRequest e PecPageResponse para mais detalhes.
 */
public class PecModeloRelatorio extends PecModel {
    private BigDecimal nuRfe;

    /**
     * Carries only the RFE number on top of the context; the field is set once here and has no
     * setter.
     */
    public PecModeloRelatorio(PecContexto ctx, BigDecimal nuRfe) {
        super(ctx);
        this.nuRfe = nuRfe;
    }

    public BigDecimal getNuRfe() {
        return nuRfe;
    }

}
