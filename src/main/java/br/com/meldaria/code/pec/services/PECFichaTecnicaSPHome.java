package br.com.meldaria.code.pec.services;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home para EJB Stateless: PECFichaTecnicaS
 */
public interface PECFichaTecnicaSPHome extends EJBHome {
	/**
	 * Chave para localização no arquivo (ejb-jar.xml):
	 *  &lt;ejb-ref-name&gt;ejb/PECFichaTecnicaSP&lt;/ejb-ref-name&gt;
	 */
	public static final String COMP_NAME="java:comp/env/ejb/PECFichaTecnicaSP";
	/**
	 * Nome do EJB conforme ejb-jar.xml
	 */
	public static final String JNDI_NAME="br/com/meldaria/code/pec/services/PECFichaTecnicaSP";

	/**
	 * Create para Stateless SessionBean: PECFichaTecnicaS
	 * @return EJBObject : PECFichaTecnicaS
	 */
	public PECFichaTecnicaSP create() throws CreateException, RemoteException;

}
