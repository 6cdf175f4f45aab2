package br.com.meldaria.code.pec.services;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home para EJB Stateless: PECFaqS
 */
public interface PECFaqSPHome extends EJBHome {
    /**
     * Chave para localização no arquivo (ejb-jar.xml): &lt;ejb-ref-name&gt;ejb/PECFaqSP&lt;/ejb-ref-name&gt;
     */
    public static final String COMP_NAME="java:comp/env/ejb/PECFaqSP";
    /**
     * Nome do EJB conforme ejb-jar.xml
     */
    public static final String JNDI_NAME="br/com/meldaria/code/pec/services/PECFaqSP";

    /**
     * Create para Stateless SessionBean: PECFaqS
     * @return EJBObject : PECFaqS
     */
    public PECFaqSP create() throws CreateException, RemoteException;

}
