package br.com.meldaria.code.pec.services;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Interface da Classe PECOrdensServicoSP
 */
public interface PECOrdensServicoSPHome extends EJBHome {

    /**
     * Nome do serviço no contexto do componente.
     */
    public final static String COMP_NAME = "java:comp/env/ejb/PECOrdensServicoSP";

    /**
     * Nome JNDI do serviço.
     */
    public static final String JNDI_NAME = "br/com/meldaria/code/pec/services/PECOrdensServicoSP";

    /**
     * Criador da implementação de nosso serviço.
     */
    public PECOrdensServicoSP create() throws CreateException, RemoteException;

}
