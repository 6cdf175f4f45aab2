/*
 * Looks up which Java module and class a configuration record names. getModuloJava opens a session
 * and queries the given entity, filtered by a configuration code when an id was supplied, then
 * builds a ModuloJava from the first row's module number and class name fields. It returns null
 * for an empty entity name, no rows, a missing module number or class name, or any exception,
 * which is printed rather than rethrown.
 */
package br.com.meldaria.code.pec.adapter.custom.helper;

import br.com.meldaria.code.pec.model.ModuloJava;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.util.FinderWrapper;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.StringUtils;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Iterator;

public class CustomHelper {

	private BigDecimal id;
	private String instancia;
	private String campoModulo;
	private String campoClass;

	public CustomHelper(String instancia, String campoModulo, String campoClass) {
		this.instancia = instancia;
		this.campoModulo = campoModulo;
		this.campoClass = campoClass;
	}

	public CustomHelper(BigDecimal id, String instancia, String campoModulo, String campoClass) {
		this.id = id;
		this.instancia = instancia;
		this.campoModulo = campoModulo;
		this.campoClass = campoClass;
	}

	public ModuloJava getModuloJava() {

		if (StringUtils.isEmpty(instancia)) {
			return null;
		}

		JapeSession.SessionHandle hnd = null;
		FinderWrapper finderConfiguracao = null;
		try {
			hnd = JapeSession.open();
			EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();

			// Without an id every row matches, and only the first row the finder returns is used.
			if (id == null) {
				finderConfiguracao = new FinderWrapper(instancia, "1=1");
			} else {
				finderConfiguracao = new FinderWrapper(instancia, "1=1 AND CODCFG = ?", id);
			}

			Collection<DynamicVO> configuracaoVOs = dwfFacade.findByDynamicFinderAsVO(finderConfiguracao);
			Iterator iterator = configuracaoVOs.iterator();
			if (iterator.hasNext()) {
				DynamicVO configVO = (DynamicVO) iterator.next();

				if (configVO.asBigDecimal(campoModulo) == null || StringUtils.isEmpty(configVO.asString(campoClass))) {
					return null;
				} else {
					return new ModuloJava(configVO.asBigDecimal(campoModulo), configVO.asString(campoClass));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including the early null returns inside the try, so the session
			// opened above is always closed.
			JapeSession.close(hnd);
		}
		return null;
	}
}
