/*
 * Implements ContextoAcaoProgramada with all four methods returning null, so callers receive no
 * procedure stub, interface to search, script languages map or procedure name from it.
 */
package br.com.meldaria.code.pec.adapter.custom.infrastructure;

import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.modelcore.helper.acaoprogramada.ContextoAcaoProgramada;

import java.util.Map;

import org.jdom.Element;

public class PecCustomAction implements ContextoAcaoProgramada {
	
	@Override
	public String getProcedureStub(EntityFacade dwfFacade, String procName, Element actElem) throws Exception {
		return null;
	}

	@Override
	public Class<?> getInterfaceToSearch() throws Exception {
		return null;
	}

	@Override
	public Map<String, String> getLinguagensToScript() throws Exception {
		return null;
	}

	@Override
	public String getProcName(Element dbCall, EntityFacade dwfFacade) throws Exception {
		return null;
	}

}
