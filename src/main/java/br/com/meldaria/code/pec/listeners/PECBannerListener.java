/*
 * Keeps banner order up to date after deletions by calling BannerHelper.atualizarOrdemBanners,
 * which takes nothing from the deleted row.
 */
package br.com.meldaria.code.pec.listeners;

import br.com.meldaria.code.pec.helper.BannerHelper;
import br.com.meldaria.jape.event.PersistenceEvent;
import br.com.meldaria.jape.event.PersistenceEventAdapter;

public class PECBannerListener extends PersistenceEventAdapter {
	
	private static final long serialVersionUID = 1L;

	@Override
	public void afterDelete(PersistenceEvent event) throws Exception {
		BannerHelper.atualizarOrdemBanners();
	}
}
