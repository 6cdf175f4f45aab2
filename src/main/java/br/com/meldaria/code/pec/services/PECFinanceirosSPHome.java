package br.com.meldaria.code.pec.services;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home para EJB Stateless: PECFinanceirosS
 */
public interface PECFinanceirosSPHome extends EJBHome {
    /**
     * Chave para localização no arquivo (ejb-jar.xml): &lt;ejb-ref-name&gt;ejb/PECFinanceirosSP&lt;/ejb-ref-name&gt;
     */
    public static final String COMP_NAME="java:comp/env/ejb/PECFinanceirosSP";
    /**
     * Nome do EJB conforme ejb-jar.xml
     */
    public static final String JNDI_NAME="br/com/meldaria/code/pec/services/PECFinanceirosSP";

    /**
     * Create para Stateless SessionBean: PECFinanceirosS
     * @return EJBObject : PECFinanceirosS
     */
    public PECFinanceirosSP create() throws CreateException, RemoteException;

}
