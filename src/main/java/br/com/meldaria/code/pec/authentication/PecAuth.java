/*
 * Holds the logged-in identity (e-mail plus user, partner, contact and company ids) and binds one
 * instance to the calling thread through a ThreadLocal. makeCurrent binds it. getCurrent and
 * getCurrentOrNull read it back, returning null when nothing is bound on that thread. unregistry
 * clears it.
 */
package br.com.meldaria.code.pec.authentication;

import java.math.BigDecimal;

public class PecAuth {
    private static ThreadLocal<PecAuth> current = new ThreadLocal<>();
    private String email;
    private BigDecimal idUser;
    private BigDecimal idPartner;
    private BigDecimal idContact;
    private BigDecimal idCompany;

    public PecAuth(String email, BigDecimal idUser, BigDecimal idPartner, BigDecimal idContact, BigDecimal idCompany) {
        this.email = email;
        this.idUser = idUser;
        this.idPartner = idPartner;
        this.idContact = idContact;
        this.idCompany = idCompany;
    }

    public static PecAuth getCurrent() {
        return current.get();
    }

    public void makeCurrent() {
        current.set(this);
    }

    public static PecAuth getCurrentOrNull() {
        return current.get();
    }



    public String getEmail() {
        return email;
    }

    public BigDecimal getIdUser() {
        return idUser;
    }

    public BigDecimal getIdPartner() {
        return idPartner;
    }

    public BigDecimal getIdContact() {
        return idContact;
    }

    public BigDecimal getIdCompany() {
        return idCompany;
    }

    /**
     * A thread reused from a pool keeps its last binding until this runs.
     */
    public static void unregistry() {
        current.set(null);
    }
}
