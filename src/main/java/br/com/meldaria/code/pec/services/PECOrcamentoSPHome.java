package br.com.meldaria.code.pec.services;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Interface da Classe  PECOrcamentoSP
 */
public interface PECOrcamentoSPHome extends EJBHome {

    /**
     * Nome do serviço no contexto do componente.
     */
    public final static String COMP_NAME = "java:comp/env/ejb/PECOrcamentoSP";

    /**
     * Nome JNDI do serviço.
     */
    public static final String JNDI_NAME = "br/com/meldaria/code/pec/services/PECOrcamentoSP";

    /**
     * Criador da implementação de nosso serviço.
     */
    public PECOrcamentoSP create() throws CreateException, RemoteException;

}
