/*
 * Serves product catalog data for new orders. It looks up an alternative image file name by
 * product and image number. It builds a category tree recursively from a parent group code, using
 * an SQL resource file. It also turns CATEGORYID search filters into a single CODGRUPOPROD filter.
 * The two database methods each open and release their own JDBC session.
 */
package br.com.meldaria.code.pec.adapter.skw.neworder.products.helper;

import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.JdbcUtils;

import io.codetec.pec.domain.entity.search.SearchField;
import io.codetec.pec.domain.entity.shared.commons.KeyValue;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductHelper {

    /**
     * Returns NOMEARQ of the first TGFIMAL row for the product and image number, or an empty
     * string when none matches. Exceptions propagate.
     */
    public static String findProductAlternativeImage(BigDecimal prodId, BigDecimal imgId) throws Exception {
        JdbcWrapper jdbc = null;
        NativeSql sql = null;

        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);

            sql.appendSql("SELECT NOMEARQ FROM TGFIMAL WHERE CODPROD = :CODPROD AND NUIMG = :NUIMG");
            sql.setNamedParameter("CODPROD", prodId);
            sql.setNamedParameter("NUIMG", imgId);

            ResultSet rs = sql.executeQuery();

            if (rs.next()) {
                return rs.getString("NOMEARQ");
            }

            JdbcUtils.closeResultSet(rs);
        } finally {
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }

        return "";
    }

    /**
     * Loads the children of categoryId with the query bound to CODGRUPAI, then calls itself on
     * each child key to fill that child's nested list, so the result is a whole subtree. A leaf
     * ends up with an empty list.
     */
    public static ArrayList<KeyValue> listCategories(BigDecimal categoryId) throws Exception {
        JdbcWrapper jdbc = null;
        NativeSql listCategoriesSql = null;
        ArrayList<KeyValue> categories = new ArrayList<>();

        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            listCategoriesSql = new NativeSql(jdbc);
            listCategoriesSql.loadSql(ProductHelper.class, "ProductHelper_queListCategories.sql");
            listCategoriesSql.setNamedParameter("CODGRUPAI", categoryId);

            ResultSet listCategoriesRs = listCategoriesSql.executeQuery();
            // Rows are gathered in a map keyed by CHAVE, so a repeated key keeps the last
            // description. The output follows HashMap iteration order, not query order.
            Map<String,String> mapCategories = new HashMap<>();

            while (listCategoriesRs.next()) {
                // toPlainString avoids exponent form, e.g. 1E+2 becomes "100", so the key parses
                // back cleanly with new BigDecimal for the recursive call.
                String key = listCategoriesRs.getBigDecimal("CHAVE").toPlainString();
                String value = listCategoriesRs.getString("DESCRICAO");
                mapCategories.put(key,value);
            }

            JdbcUtils.closeResultSet(listCategoriesRs);


            // Each recursive call opens its own session while this one is still open, so the
            // number of sessions held at once grows with tree depth.
            for(Map.Entry<String,String> category : mapCategories.entrySet()){
                KeyValue.KeyValueBuilder keyValueBuilder = KeyValue.builder(category.getKey(), category.getValue());
                keyValueBuilder.list(listCategories(new BigDecimal(category.getKey().toString())));
                categories.add(keyValueBuilder.build());
            }

            return categories;
        } finally {
            NativeSql.releaseResources(listCategoriesSql);
            JdbcWrapper.closeSession(jdbc);
        }
    }

    /**
     * Gathers positive values from every filter whose name is CATEGORYID in any letter case into
     * one CODGRUPOPROD filter. It returns an empty list when filters is null or empty or when no
     * positive value is found. Example: CATEGORYID=[3.0, 0.0] plus categoryId="7" gives one filter
     * holding [3.0, 7.0].
     */
    public static List<SearchField> getCategoryFilter(List<SearchField> filters) {
        List<SearchField> categoryFilterList = new ArrayList<>();
        ArrayList<Double> categories = new ArrayList<>();

        if (filters != null && !filters.isEmpty()) {
            for (SearchField field : filters) {
                if ("CATEGORYID".equals(field.getName().toUpperCase())) {
                    // A list value is read element by element as Doubles, dropping zero and
                    // negatives. The continue skips the scalar parsing below.
                    if(field.getValue() instanceof ArrayList){
                        ArrayList<Double> values = (ArrayList) field.getValue();
                        for(Double value : values){
                            if (value > 0d){
                                categories.add(value);
                            }
                        }
                        continue;
                    }

                    // A scalar is parsed from its toString, so both "12" and 12 count. Non-numeric
                    // text throws NumberFormatException.
                    if (Double.valueOf(field.getValue().toString()) > 0d) {
                        categories.add(Double.valueOf(field.getValue().toString()));
                    }
                }
            }

            if (categories.isEmpty()) {
                return categoryFilterList;
            }

            SearchField categoryField = SearchField.builder("CODGRUPOPROD", categories).build();
            categoryFilterList.add(categoryField);
            return categoryFilterList;
        }

        return new ArrayList<>();
    }
}
