/*
 * Resolves where a campaign image lives, keyed by the campaign primary key held in pk: getUrl
 * reads the stored LINK of the matching active PECCPA row, while buildLink forms an API address
 * under the configured base URL.
 */
package br.com.meldaria.code.pec.adapter.skw.campaign.model;

import br.com.meldaria.code.pec.adapter.shared.images.entities.PecImage;
import br.com.meldaria.code.pec.helper.PreferenciasSistemaHelper;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import java.math.BigDecimal;
import java.sql.ResultSet;

public class CampaignImage extends PecImage {

	public CampaignImage(Object pk) {
		super(pk);
	}

	@Override
	public String getUrl() {
		return getCampaignUrl();
	}

	@Override
	public String buildLink() {

		try {

			// pk must be a BigDecimal; for 42 this yields the API base followed by
			// /image/42/campaign. A cast or preference failure is printed and null is returned.
			String apiUrl = String.format(PreferenciasSistemaHelper.getUrlApi() + "/image/%d/campaign",
					((BigDecimal) pk).intValue());
			
			return apiUrl;

		} catch (Exception e) {

			e.printStackTrace();
			
		}

		return null;
	}

	/**
	 * Returns an empty string when no active row matches or the query fails, so callers get ""
	 * rather than null.
	 */
	private String getCampaignUrl() {

		JdbcWrapper jdbc = null;

		NativeSql sql = null;

		try {

			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();

			jdbc = dwfEntityFacade.getJdbcWrapper();

			sql = new NativeSql(jdbc);

			sql.appendSql("SELECT LINK FROM PECCPA WHERE ATIVO = 'S' AND CODCPA = :CODCPA");

			sql.setNamedParameter("CODCPA", pk);

			ResultSet rs = sql.executeQuery();

			if (!rs.next())
				return "";

			return rs.getString(1);

		} catch (Exception e) {

			e.printStackTrace();

		} finally {

			NativeSql.releaseResources(sql);

			JdbcWrapper.closeSession(jdbc);
		}

		return "";
	}

}
