/*
 * Wraps the list of service order opening fields for one item. The constructor replaces the
 * initial empty list with the caller's list, so a null argument leaves campos null.
 */
package br.com.meldaria.code.pec.model;

import java.util.ArrayList;

public class ItemOrdemServico {

    private ArrayList<CampoAberturaOrdemServico> campos = new ArrayList<>();

    public ItemOrdemServico(ArrayList<CampoAberturaOrdemServico> campos) {
        this.campos = campos;
    }

    public ArrayList<CampoAberturaOrdemServico> getCampos() {
        return campos;
    }

    public void setCampos(ArrayList<CampoAberturaOrdemServico> campos) {
        this.campos = campos;
    }
}
