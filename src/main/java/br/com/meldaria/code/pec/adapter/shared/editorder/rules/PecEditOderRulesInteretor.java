/*
 * Builds the set of rules used when an existing order is edited, and provides static helpers that
 * choose the company to use. The rule list is built lazily, on the first hasNext or getByType
 * call, in a fixed order: use, price, stock, then the order restriction. The price and stock rules
 * receive idCompany, and the restriction receives idOrder. getNext walks the list with a position
 * counter, and reset moves that counter back to the start without rebuilding the list. getSort
 * returns an ORDER BY fragment that depends on the current PecAuth partner and contact and on the
 * database type. findCompany tries filters first, then the partner's preferred company, then the
 * company of the note template.
 */
package br.com.meldaria.code.pec.adapter.shared.editorder.rules;

import br.com.meldaria.code.pec.adapter.shared.commons.PecInterator;
import br.com.meldaria.code.pec.adapter.shared.commons.PecRules;
import br.com.meldaria.code.pec.adapter.shared.neworder.PecRequiredFilters;
import br.com.meldaria.code.pec.adapter.shared.neworder.products.enums.PecRuleTypeEnum;
import br.com.meldaria.code.pec.adapter.shared.neworder.products.rules.PecPriceRules;
import br.com.meldaria.code.pec.adapter.shared.neworder.products.rules.PecStockRules;
import br.com.meldaria.code.pec.adapter.shared.neworder.products.rules.PecUseRules;
import br.com.meldaria.code.pec.authentication.PecAuth;
import br.com.meldaria.code.pec.helper.PreferenciasSistemaHelper;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.labs.homologacao.InspetorUtils;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.BigDecimalUtil;

import io.codetec.pec.domain.entity.search.SearchField;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class PecEditOderRulesInteretor implements PecInterator{

    /**
     * Index of the next rule that getNext returns; once every rule has been read it equals
     * rules.size().
     */
    private int currentPosition = 0;
    /**
     * Filled by initRules; positions 0 to 3 matter because getByType reads rules by index.
     */
    private List<PecRules> rules = new ArrayList<>();
    private BigDecimal idCompany;
    private BigDecimal idOrder;
    private List<SearchField> requiredFilter;

    public PecEditOderRulesInteretor(BigDecimal idCompany, BigDecimal idOrder) {
        this.idCompany = idCompany;
        this.idOrder = idOrder;
    }

    @Override
    public boolean hasNext() {
        // hasNext triggers the one-time build, so a new instance already reports four rules on its
        // first call.
        lazyLoad();
        return currentPosition < rules.size();
    }

    @Override
    public void reset() {

        // Only the cursor moves back; the built list is kept, so a second pass returns the same
        // rule objects.
        currentPosition = 0;
    }

    @Override
    public PecRules getNext() {

        // Past the end this returns null instead of throwing, for example on the fifth call on a
        // new instance.
        if(!hasNext()){
            return null;
        }

        PecRules rule = rules.get(currentPosition);
        currentPosition++;

        return rule;
    }

    private void lazyLoad() {

        // An empty list means initRules has not run yet; because initRules always adds four
        // entries, the build runs only once.
        if (rules.size() == 0){
            initRules();
        }
    }

    private void initRules() {

        // The order of insertion must match the indexes in getByType: PEC 0, PRICE 1, STOCK 2,
        // RESTRICTION 3.
        addUsePec();
        addPrice();
        addStock();
        addRestriction();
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

        rules.add(new PecOrderRules(idOrder));
    }

    @Override
    public PecRules getByType(PecRuleTypeEnum type) {

        // Same lazy guard as lazyLoad, so getByType works even before any iteration.
        if (rules.size() == 0){
            initRules();
        }

        switch (type){
            case PEC:
                return rules.get(0);
            case PRICE:
                return rules.get(1);
            case STOCK:
                return  rules.get(2);
            case RESTRICTION:
                return  rules.get(3);
            // Any other enum constant returns null instead of a rule.
            default:
                return null;
        }
    }

    @Override
    public String getSort() {

        // The subquery gives 1 for products flagged 'S' in PECPFV for the current partner and
        // contact, and NULL for all others. Oracle sorts NULLs last in ascending order and SQL
        // Server sorts them first, so the DESC keyword in the second form puts flagged products
        // first in both cases; products are then ordered by DESCRPROD.
        String oracle = "(SELECT 1 FROM PECPFV WHERE CODPROD =  TGFPRO.CODPROD AND FLAGPFV = 'S' AND CODPARC = " + PecAuth.getCurrent().getIdPartner() + " AND CODCTT = " + PecAuth.getCurrent().getIdContact() + "), DESCRPROD ASC";
        String sqlServer = "(SELECT 1 FROM PECPFV WHERE CODPROD =  TGFPRO.CODPROD AND FLAGPFV = 'S' AND CODPARC = " + PecAuth.getCurrent().getIdPartner() + " AND CODCTT = " + PecAuth.getCurrent().getIdContact() + ") DESC, DESCRPROD ASC";

        try {
            // If isOracleDb throws MGEModelException, the trace is printed and null is returned,
            // so the caller gets no sort.
            String ordenacaoFavoritos = InspetorUtils.isOracleDb()  ? oracle : sqlServer;
            return ordenacaoFavoritos;
        } catch (MGEModelException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Order of precedence: a nonzero CODEMP in params, then the partner's CODEMPPREF in TGFPAR,
     * then the CODEMP of the note template set in system preferences. For example, params holding
     * CODEMP 0 are ignored and the lookup moves on to TGFPAR.
     */
    public static BigDecimal findCompany(BigDecimal idPartner, List<SearchField> params) {

        if (hasParam(params)){
            BigDecimal filterCompany = extractCompany(params);

            if (!BigDecimalUtil.isNullOrZero(filterCompany)){
                return filterCompany;
            }
        }

        BigDecimal preferredCompany = findPreferredCompany(idPartner);

        // Only a null preferred company triggers the fallback; a zero CODEMPPREF read from the row
        // is returned as it is.
        if (preferredCompany == null){
            try {
                BigDecimal noteTemplate = PreferenciasSistemaHelper.getModeloNotaPedido();
                return findNoteTemplateCompany(noteTemplate);
            } catch (Exception e) {
                e.printStackTrace();
                return preferredCompany;
            }
        }

        return preferredCompany;
    }

    private static boolean hasParam(List<SearchField> params){
        return params != null && !params.isEmpty();
    }

    private static BigDecimal extractCompany(List<SearchField> params) {
        return PecRequiredFilters.getValueAsBigDecimal("CODEMP", params);
    }

    /**
     * Returns null when no partner row exists or the query fails; the finally block releases the
     * statement and closes the session in both cases.
     */
    private static BigDecimal findPreferredCompany (BigDecimal idPartner) {

        JdbcWrapper jdbc = null;
        NativeSql sql = null;

        try {

            final EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();

            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);

            sql.appendSql("SELECT CODEMPPREF FROM TGFPAR WHERE CODPARC = :CODPARC");
            sql.setNamedParameter("CODPARC", idPartner);

            ResultSet rs = sql.executeQuery();

            if (!rs.next()) {
                return null;
            }

            return rs.getBigDecimal("CODEMPPREF");

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }
    }

    private static BigDecimal findNoteTemplateCompany(BigDecimal idNoteTemplate) throws Exception {

        // A null or zero template id is rejected with MGEModelException, which findCompany
        // catches.
        if(BigDecimalUtil.isNullOrZero(idNoteTemplate)){
            throw new MGEModelException("Modelo de nota não informado!");
        }

        DynamicVO noteTemplate = findNote(idNoteTemplate);
        return noteTemplate.asBigDecimalOrZero("CODEMP");
    }

    private static DynamicVO findNote(BigDecimal idNoteTemplate) throws Exception {

        // Loads the CabecalhoNota entity whose NUNOTA equals the template id.
        DynamicVO noteVO = JapeFactory.dao("CabecalhoNota")
                .findOne("this.NUNOTA = (?)", idNoteTemplate);

        return noteVO;
    }

    public List<SearchField> getRequiredFilter() {
        return requiredFilter;
    }

    public void setRequiredFilter(List<SearchField> requiredFilter) {
        this.requiredFilter = requiredFilter;
    }
}
