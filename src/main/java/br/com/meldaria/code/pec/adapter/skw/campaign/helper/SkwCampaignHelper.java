/*
 * Reads active campaign records for the campaign adapter: listCampaign loads one page of rows with
 * ATIVO = 'S' through the entity facade finder, highest CODCPA first, and maps each row through
 * SkwCampaign.fromDynamicVO, while countCampaigns runs a native COUNT over PECCPA with the same
 * ATIVO filter. The two methods share no state. Each one opens and releases its own session or
 * JDBC resources in a finally block, so nothing stays open between calls.
 */
package br.com.meldaria.code.pec.adapter.skw.campaign.helper;

import br.com.meldaria.code.pec.adapter.skw.campaign.model.SkwCampaign;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.util.FinderWrapper;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import io.codetec.pec.domain.entity.search.SearchRequest;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SkwCampaignHelper {

	/**
	 * Used only by listCampaign, which records the failure here before rethrowing it.
	 */
	private static final LogUtils LOGGER = new LogUtils(SkwCampaignHelper.class);

	/**
	 * Any failure is logged and rethrown, so callers never receive a partial list as a valid
	 * page.
	 */
	public static List<SkwCampaign> listCampaign(SearchRequest searchRequest) throws Exception {

		List<SkwCampaign> campaigns = new ArrayList<>();

		JapeSession.SessionHandle hnd = null;

		try {

			hnd = JapeSession.open();

			EntityFacade dwf = EntityFacadeFactory.getDWFFacade();

			// Descending CODCPA order gives the pagination a fixed sequence; changing the order
			// changes which rows land on each page.
			FinderWrapper find = new FinderWrapper("PecCampanhas", "ATIVO = 'S'");

			find.setOrderBy("CODCPA DESC");

			final FinderWrapper.Pagination pagination = new FinderWrapper.Pagination();

			pagination.setPage(searchRequest.getPage());

			pagination.setPageSize(searchRequest.getSize());

			find.setPagination(pagination);

			Collection<DynamicVO> campaignsVOs = dwf.findByDynamicFinderAsVO(find);

			SkwCampaign skwCampaign;

			// Each row gets a fresh SkwCampaign because fromDynamicVO fills and returns the
			// instance it is called on; reusing one instance would add the same object repeatedly.
			for (DynamicVO campaignVO : campaignsVOs) {
				skwCampaign = new SkwCampaign();

				campaigns.add(skwCampaign.fromDynamicVO(campaignVO));
			}

		} catch (Exception e) {

			e.printStackTrace();

			LOGGER.buildLogError(e.getMessage(), e.getStackTrace(), "listCampaign", "Erro ao listar as Campanhas");

			throw e;
		} finally {

			// Runs on success and on failure; hnd is still null here if open itself threw.
			JapeSession.close(hnd);
		}

		return campaigns;
	}

	/**
	 * Returns the number of active rows in PECCPA; the request argument is not read, and 0 comes
	 * back both when no row is returned and when any exception is caught.
	 */
	public static int countCampaigns(SearchRequest searchRequest) {

		JdbcWrapper jdbc = null;

		NativeSql sql = null;

		try {

			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();

			jdbc = dwfEntityFacade.getJdbcWrapper();

			sql = new NativeSql(jdbc);

			sql.appendSql("SELECT COUNT(*) AS CAMPAIGNS_COUNT FROM PECCPA WHERE ATIVO = 'S'");

			ResultSet rs = sql.executeQuery();

			if (!rs.next())
				return 0;

			return rs.getInt("CAMPAIGNS_COUNT");

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Statement resources are released before the JDBC session they were opened on.
			NativeSql.releaseResources(sql);

			JdbcWrapper.closeSession(jdbc);
		}

		return 0;
	}

}
