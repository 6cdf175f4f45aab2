/*
 * Reads FAQ categories and entries through the Jape entity facade. Categories are active rows of
 * grade 1, and entries are active analytical rows whose parent is such a category. Listing and
 * counting share one where clause built from the search filters, so the page and its total apply
 * the same conditions. Each list method opens and closes its own Jape session. The parent-title
 * lookup runs a native query on its own JDBC wrapper, and the model calls it once per listed row.
 */
package br.com.meldaria.code.pec.adapter.skw.faq.helper;

import br.com.meldaria.code.pec.adapter.shared.search.PecSearch;
import br.com.meldaria.code.pec.adapter.skw.faq.model.SkwFrequentlyAskedQuestions;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.util.FinderWrapper;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import io.codetec.pec.domain.entity.search.SearchField;
import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.domain.entity.shared.commons.KeyValue;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FrequentlyAskedQuestionsHelper {
	
	
	private static final LogUtils LOGGER = new LogUtils(FrequentlyAskedQuestionsHelper.class);
	
	public static ArrayList<KeyValue> listCategories() throws Exception {
		JapeSession.SessionHandle hnd = null;
		ArrayList<KeyValue> categories = new ArrayList<>();
        try {
        	hnd = JapeSession.open();
            EntityFacade dwf = EntityFacadeFactory.getDWFFacade();
            FinderWrapper find = new FinderWrapper("PecFaq", "GRAU = 1 AND ATIVO = 'S'");
            Collection<DynamicVO> faqsVOs = dwf.findByDynamicFinderAsVO(find);
            
            for (DynamicVO faqVO : faqsVOs) {
            	KeyValue categorie = KeyValue.builder(
            			faqVO.asBigDecimal("CODFAQ"), 
            			faqVO.asString("TITULO")).build();

            	categories.add(categorie);
            }
        } catch (Exception e) {
        	// Errors are logged, not thrown, so the caller gets whatever categories were gathered
        	// before the failure, possibly none.
        	e.printStackTrace();
            LOGGER.buildLogError(e.getMessage(), e.getStackTrace(), "listCategories", "Ocorreu um erro ao realizar a listagem das categorias do Faq.");
        } finally {
            JapeSession.close(hnd);
        }
        return categories;
	}
	
	public static Collection<SkwFrequentlyAskedQuestions> listFaq (SearchRequest searchRequest) {
		JapeSession.SessionHandle hnd = null;
		List<SkwFrequentlyAskedQuestions> allFaqs = new ArrayList<>();
        try {
        	hnd = JapeSession.open();
            EntityFacade dwf = EntityFacadeFactory.getDWFFacade();
            FinderWrapper find = new FinderWrapper("PecFaq", buildQuery(searchRequest.getFilters()));
            // Newest entries come first by id, and the request's page and size go to the finder
            // unchanged.
            find.setOrderBy("CODFAQ DESC");
            FinderWrapper.Pagination pagination = new FinderWrapper.Pagination();
			pagination.setPage(searchRequest.getPage());
			pagination.setPageSize(searchRequest.getSize());
			find.setPagination(pagination);
			
            Collection<DynamicVO> faqsVOs = dwf.findByDynamicFinderAsVO(find);
            
            for (DynamicVO faqVO : faqsVOs) {
            	SkwFrequentlyAskedQuestions skwFrequentlyAskedQuestions = new SkwFrequentlyAskedQuestions();
            	// Each mapping runs one more query for the parent title, so a page of n rows costs
            	// n + 1 queries.
            	skwFrequentlyAskedQuestions.fromDynamicVO(faqVO);
               
            	allFaqs.add(skwFrequentlyAskedQuestions);
            }
        } catch (Exception e) {
        	e.printStackTrace();
        	LOGGER.buildLogError(e.getMessage(), e.getStackTrace(), "listFaq", "Ocorreu um erro ao realizar a listagem do faq.");
        	// Unlike listCategories, failures are rethrown wrapped, so the caller never receives a
        	// partial page.
        	throw new RuntimeException(e);
        } finally {
            JapeSession.close(hnd);
        }
        return allFaqs;
	}
	
	public static int countFaq (SearchRequest searchRequest) throws Exception {
		return PecSearch.totalElementsPagination("PECFAQ", buildQuery(searchRequest.getFilters()));
	}
	
	/**
	 * Filters are joined with AND, so two parent-id filters such as 3 and 7 match nothing. A field
	 * whose name contains TITULO in any letter case becomes a case-insensitive substring match,
	 * and every other field is read as a parent id.
	 */
	private static String buildQuery(List<SearchField> filter) {
		StringBuilder query = new StringBuilder("ANALITICO = 'S' AND ATIVO = 'S'");
		if(filter != null && !filter.isEmpty()) {
			for (SearchField field : filter) {				
				if (field.getName().toUpperCase().contains("TITULO")) {
					// Quotes are doubled so the value stays inside the SQL literal
					String title = String.valueOf(field.getValue()).replace("'", "''");
					// For a title of O'Brien this appends AND UPPER(TITULO) LIKE
					// UPPER('%O''Brien%').
					query.append("AND UPPER(TITULO) LIKE UPPER('%"+ title +"%') ");
				} else {
					// Only numeric ids go into the query; anything else matches nothing
					String parentId = String.valueOf(field.getValue()).trim();
					// For example, 12 and -4.5 pass unchanged, while 12abc becomes NULL.
					if (!parentId.matches("-?\\d+(\\.\\d+)?")) {
						parentId = "NULL";
					}
					query.append(" AND CODFAQPAI = "+ parentId +" ");
				}
			}
		}
		// This clause is always added, so only entries under an active grade-1 category are listed
		// or counted, the same categories that listCategories returns.
		query.append(" AND CODFAQPAI IN(SELECT CODFAQ FROM PECFAQ WHERE ATIVO = 'S' AND GRAU = 1)");

		return query.toString();
	}
	
	/**
	 * Returns the title of the row with the given id, or null when no row matches or the query
	 * fails. The statement and the JDBC session are released in every case.
	 */
	public static String findFatherTitle(BigDecimal categoryId) throws Exception {
		JdbcWrapper jdbc = null;
		NativeSql sql = null;
		
		try {
			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfEntityFacade.getJdbcWrapper();
			sql = new NativeSql(jdbc);
			sql.appendSql("SELECT TITULO FROM PECFAQ WHERE CODFAQ = :CODFAQPAI");
			sql.setNamedParameter("CODFAQPAI", categoryId);
			ResultSet rs = sql.executeQuery();

			if (!rs.next()) {
				return null;
			}
			
			return rs.getString("TITULO");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			NativeSql.releaseResources(sql);
			JdbcWrapper.closeSession(jdbc);
		}
	}
}
