/*
 * Base of the image types: keeps the raw key, and getUrl and buildLink default to empty strings.
 */
package br.com.meldaria.code.pec.imagens;

public abstract class PecImagem {
    protected Object pk;

    public PecImagem(Object pk) {
        this.pk = pk;
    }

    public String getUrl(){
        return "";
    }

    public String buildLink(){
        return "";
    }
}
