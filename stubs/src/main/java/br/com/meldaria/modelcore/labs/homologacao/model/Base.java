// Stand-in for the host ERP's Base: the description of an installation (client id, business, partner,
// database type, system version).
package br.com.meldaria.modelcore.labs.homologacao.model;

public class Base {
    private String idCliente;
    private String negocio;
    private String codParc;
    private String tipoBanco;
    private String versaoSistema;

    public void setIdCliente(String idCliente) {
        this.idCliente = idCliente;
    }

    public void setNegocio(String negocio) {
        this.negocio = negocio;
    }

    public void setCodParc(String codParc) {
        this.codParc = codParc;
    }

    public void setTipoBanco(String tipoBanco) {
        this.tipoBanco = tipoBanco;
    }

    public void setVersaoSistema(String versaoSistema) {
        this.versaoSistema = versaoSistema;
    }
}
