/*
 * Ordered cursor over the product-listing rules: use, price, stock, restriction and favorite
 * filter. The list is built lazily by the first hasNext, getNext or getByType call. At that point
 * the price and stock rules receive the company chosen at construction, and the favorite-filter
 * rule receives the flag set beforehand. getSort adds a favorites-first ordering in the dialect of
 * the current database.
 */
package br.com.meldaria.code.pec.adapter.shared.neworder.products.rules;

import br.com.meldaria.code.pec.adapter.shared.commons.PecInterator;
import br.com.meldaria.code.pec.adapter.shared.commons.PecRules;
import br.com.meldaria.code.pec.adapter.shared.neworder.PecCompany;
import br.com.meldaria.code.pec.adapter.shared.neworder.PecFavoriteFilterRules;
import br.com.meldaria.code.pec.adapter.shared.neworder.PecRequiredFilters;
import br.com.meldaria.code.pec.adapter.shared.neworder.products.enums.PecRuleTypeEnum;
import br.com.meldaria.code.pec.authentication.PecAuth;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.labs.homologacao.InspetorUtils;

import io.codetec.pec.domain.entity.search.SearchField;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public  class PecProductRulesInteretor implements PecInterator {

		/**
		 * Index of the rule getNext returns next. reset moves it back to 0 without rebuilding the
		 * list.
		 */
		private int currentPosition = 0;
		
		private List<PecRules> rules = new ArrayList<>();
		
		private BigDecimal idCompany;

		private List<SearchField> requiredFilter;

		/**
		 * Read only when the list is first built, so calling setExistsFavoriteFilter after any
		 * accessor has run no longer reaches the rule.
		 */
		private boolean existsFavoriteFilter;
		
		/**
		 * Resolves the company from the authenticated partner through PecCompany.findCompany.
		 */
		public PecProductRulesInteretor() {
			idCompany = PecCompany.findCompany(PecAuth.getCurrent().getIdPartner(), null);
		}
		
		
		public PecProductRulesInteretor(BigDecimal idCompany) {
			this.idCompany = idCompany;
		}
		
		@Override
		public boolean hasNext() {
			lazyLoad();
			return currentPosition < rules.size();
		}

		@Override
		public void reset() {
			currentPosition = 0;
		}
		
		@Override
		public PecRules getNext() {
			
			if (!hasNext())
				return null;
			
			PecRules rule = rules.get(currentPosition);
			currentPosition++;
			return rule;
		}

		private void lazyLoad() {
			if (rules.size() == 0)
				initRules();
					
		}
		
		/**
		 * The add order fixes each rule's index: 0 use, 1 price, 2 stock, 3 restriction, 4
		 * favorite filter. getByType reads those positions, so reordering the calls here changes
		 * what it returns.
		 */
		private void initRules() {
			addUsePec();
			addPrice();
			addStock();
			addRestriction();
			addFavoriteFilter();
		}

		private void addUsePec() {
			rules.add(new PecUseRules());
		}
		
		private void addPrice() {
			rules.add(new PecPriceRules(idCompany));
		}

		private void addStock() {
			rules.add(new PecStockRules(idCompany));
		}
		
		private void addRestriction() {
			rules.add(new PecRestrictionRules());
		}

		private void addFavoriteFilter() {
			rules.add(new PecFavoriteFilterRules(existsFavoriteFilter));
		}
		
		@Override
		public PecRules getByType(PecRuleTypeEnum type) {
			if (rules.size() == 0)
				initRules();
			
			// Any other type yields null; index 4 is reachable only by iterating.
			switch (type) {
				case PEC :
					return rules.get(0);
				case PRICE :
					return rules.get(1);
				case STOCK :
					return rules.get(2);
				case RESTRICTION:
					return rules.get(3);
				default:
					return null;
			}
		}


		/**
		 * Favorite products sort first. The subquery yields 1 for a product flagged 'S' for the
		 * current partner and contact, and NULL otherwise. Oracle's ascending order already puts
		 * NULLs last, while SQL Server needs DESC to do the same. Null is returned when the
		 * database check throws.
		 */
		@Override
		public String getSort() {
			String oracle = "(SELECT 1 FROM PECPFV WHERE CODPROD =  TGFPRO.CODPROD AND FLAGPFV = 'S' AND CODPARC = "
					+ PecAuth.getCurrent().getIdPartner() + " AND CODCTT = " + PecAuth.getCurrent().getIdContact()
					+ "), DESCRPROD ASC";
			String sqlServer = "(SELECT 1 FROM PECPFV WHERE CODPROD =  TGFPRO.CODPROD AND FLAGPFV = 'S' AND CODPARC = "
					+ PecAuth.getCurrent().getIdPartner() + " AND CODCTT = " + PecAuth.getCurrent().getIdContact()
					+ ") DESC, DESCRPROD ASC";
			try {
				String ordenacaoFavoritos = InspetorUtils.isOracleDb() ? oracle : sqlServer;
				return ordenacaoFavoritos;
			} catch (MGEModelException e) {
				e.printStackTrace();
			}	
			return null;	
		}
			
		/**
		 * True when any filter value, or any element of a list value, is negative. For example,
		 * values [3.0, -1.0] give true, and a null or empty list gives false.
		 */
		public static boolean existsFavoriteFilter(List<SearchField> filters) {
			if (hasFilter(filters)) {
				for (SearchField field : filters) {
					if (field.getValue() instanceof ArrayList) {
						ArrayList<Double> values = (ArrayList<Double>) field.getValue();
						for (Double value : values) {
							if (value < 0) {
								return true;
							}
						}
					} else {
						if (Double.valueOf(field.getValue().toString())< 0) {
							return true;
						}
					}
				}
			}
			return false;
		}
		
		
		private static boolean hasParam(List<SearchField> params) {
			return params != null && !params.isEmpty();
		}

		private static boolean hasFilter(List<SearchField> filters) {
			return filters != null && !filters.isEmpty();
		}
		
		/**
		 * 
		 * Extrai o codigo da empresa dos parametros 
		 * 
		 * @param params
		 */
		private static BigDecimal extractCompany(List<SearchField> params) {
			return PecRequiredFilters.getValueAsBigDecimal("CODEMP", params);
		}
		
		public List<SearchField> getRequiredFilter() {
			return requiredFilter;
		}

		public void setRequiredFilter(List<SearchField> requiredFilter) {
			this.requiredFilter = requiredFilter;
		}

		public boolean getExistsFavoriteFilter() {
			return existsFavoriteFilter;
		}

		public void setExistsFavoriteFilter(boolean existsFavoriteFilter) {
			this.existsFavoriteFilter = existsFavoriteFilter;
		}
		
		
}
