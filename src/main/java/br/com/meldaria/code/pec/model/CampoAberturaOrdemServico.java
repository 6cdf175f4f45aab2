package br.com.meldaria.code.pec.model;

/**
 * One field typed by the user when opening a service order: the column name and its value as
 * text. The value is converted to the column's type only when it is written.
 */
public class CampoAberturaOrdemServico {

    /**
     * Not checked here against any column.
     */
    private String nomeCampo;
    /**
     * Kept as text with no check here, so empty or malformed values pass through unchanged.
     */
    private String valor;

    public CampoAberturaOrdemServico() {
    }

    public CampoAberturaOrdemServico(String nomeCampo, String valor) {
        this.nomeCampo = nomeCampo;
        this.valor = valor;
    }

    public String getNomeCampo() {
        return nomeCampo;
    }

    public void setNomeCampo(String nomeCampo) {
        this.nomeCampo = nomeCampo;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }
}
