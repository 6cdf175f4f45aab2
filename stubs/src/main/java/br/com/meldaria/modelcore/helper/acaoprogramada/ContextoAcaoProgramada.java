// Stand-in for the host ERP's ContextoAcaoProgramada: the contract of a programmed action's context.
package br.com.meldaria.modelcore.helper.acaoprogramada;

import br.com.meldaria.jape.EntityFacade;

import java.util.Map;

import org.jdom.Element;

public interface ContextoAcaoProgramada {

    String getProcedureStub(EntityFacade dwfFacade, String procName, Element actElem) throws Exception;

    Class<?> getInterfaceToSearch() throws Exception;

    Map<String, String> getLinguagensToScript() throws Exception;

    String getProcName(Element dbCall, EntityFacade dwfFacade) throws Exception;
}
