/*
 * Base class for images that hold an untyped key; getUrl and buildLink return empty strings unless
 * a subclass overrides them.
 */
package br.com.meldaria.code.pec.adapter.shared.images.entities;

public abstract class PecImage {

    protected Object pk;

    public PecImage(Object pk) {
        this.pk = pk;
    }

    public String getUrl(){
        return "";
    };

    public String buildLink(){return "";}
}
