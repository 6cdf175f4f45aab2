/*
 * EJB home interface that creates PECMetadataSP instances, exposed under the component-environment
 * and global JNDI names declared below.
 */
package br.com.meldaria.code.pec.services;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface PECMetadataSPHome extends EJBHome {
    String COMP_NAME = "java:comp/env/ejb/PECMetadataSP";
    String JNDI_NAME = "br/com/meldaria/code/pec/services/PECMetadataSP";

    PECMetadataSP create() throws CreateException, RemoteException;
}
