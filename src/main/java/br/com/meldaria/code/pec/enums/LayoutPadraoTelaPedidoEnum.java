package br.com.meldaria.code.pec.enums;

/**
 * Layout padrão da listagem de produtos na tela de pedido, gravado em LAYPADCOMPRA
 */
public enum LayoutPadraoTelaPedidoEnum {
    TABELA("T"),
    LISTA("L"),
    CARD("C");

    String sigla;

    LayoutPadraoTelaPedidoEnum(String sigla) {
        this.sigla = sigla;
    }

    public String getSigla() {
        return sigla;
    }

    /**
     * Layout da sigla, ou null quando nenhum usa a sigla
     */
    public static LayoutPadraoTelaPedidoEnum getLayoutBySigla(String sigla) {
        for (LayoutPadraoTelaPedidoEnum layout : values()) {
            // Compares from the constant's side, so a null sigla matches no layout and the method
            // returns null instead of throwing.
            if (layout.sigla.equals(sigla)) {
                return layout;
            }
        }
        return null;
    }
}
