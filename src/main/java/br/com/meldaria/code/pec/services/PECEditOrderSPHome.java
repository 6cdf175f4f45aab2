package br.com.meldaria.code.pec.services;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home para EJB Stateless: PECEditOrderS
 */
public interface PECEditOrderSPHome extends EJBHome {
	/**
	 * Chave para localização no arquivo (ejb-jar.xml): &lt;ejb-ref-name&gt;ejb/PECEditOrderSP&lt;/ejb-ref-name&gt;
	 */
	public static final String COMP_NAME = "java:comp/env/ejb/PECEditOrderSP";
	/**
	 * Nome do EJB conforme ejb-jar.xml
	 */
	public static final String JNDI_NAME = "br/com/meldaria/code/pec/services/PECEditOrderSP";

	/**
	 * Create para Stateless SessionBean: PECEditOrderS
	 * @return EJBObject : PECEditOrderS
	 */
	public PECEditOrderSP create() throws CreateException, RemoteException;

}
