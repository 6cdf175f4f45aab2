/*
 * Reads the budget ("ORCAMENTO") form field settings and turns them into form field descriptions
 * for the logged-in user. For OPTIONS fields it adds selectable options taken from the field's
 * foreign entity. Each option list comes from the field's stored filter: the current user, partner
 * and contact ids from PecAuth are put into it, the foreign entity is queried, and each row
 * becomes a key made of its primary-key values joined with "-", plus the entity's presentation
 * field as label. Cart values entered against these fields are summed for fields flagged to add to
 * the total, or mapped to typed column values together with a budget flag and the partner's
 * margin. Most lookups open and close their own JapeSession and turn failures into empty lists,
 * null or zero.
 */
package br.com.meldaria.code.pec.adapter.skw.newbudget.helper;

import br.com.meldaria.code.pec.adapter.skw.newbudget.model.SkwBudgetForm;
import br.com.meldaria.code.pec.authentication.PecAuth;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.util.FinderWrapper;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;
import br.com.meldaria.modelcore.metadata.DataDictionaryUtils;
import br.com.meldaria.modelcore.metadata.DataDictionaryUtils.InstanceInformationMetadata;
import br.com.meldaria.modelcore.util.CRUDUtils.Criteria;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.StringUtils;

import io.codetec.pec.domain.entity.newbudget.BudgetForm;
import io.codetec.pec.domain.entity.neworder.ShoppingCart;
import io.codetec.pec.domain.entity.shared.commons.KeyValue;
import io.codetec.pec.domain.entity.shared.commons.enums.FieldPresentationTypeEnum;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class NewBudgetHelper {
    private static final Logger LOGGER = new LogUtils(NewBudgetHelper.class).getLogger();
    /**
     * Entity holding the form field settings rows, queried by findFormFields and
     * findBudgetFormFieldById and passed to getOptions.
     */
    private static final String INSTANCE = "PecCamposFormularioPedido";
    /**
     * Origin passed to getOptions; the other queries write 'ORCAMENTO' into their expressions
     * directly.
     */
    private static final String ORIGIN = "ORCAMENTO";

    /**
     * Converts every configured field into a BudgetForm, in the order findFormFields returns them.
     * Errors from findFormFields and getOptions are caught inside those methods, so they lead to
     * fewer fields or empty options. Any other exception thrown here is printed, and the list
     * built up to that point is returned.
     */
    public static ArrayList<BudgetForm> listBudgetForm() throws Exception {
        ArrayList<BudgetForm> fields = new ArrayList<>();
        try {
            Collection<SkwBudgetForm> formFields   = findFormFields();

            for ( SkwBudgetForm skwBudgetForm : formFields ) {
                // Options are loaded only for OPTIONS fields, and each such field costs its own
                // settings and entity queries.
                if( FieldPresentationTypeEnum.OPTIONS.equals(skwBudgetForm.getFieldType()) ) {
                    skwBudgetForm.setOptions(getOptions(INSTANCE, ORIGIN, skwBudgetForm));
                }
                fields.add(skwBudgetForm.toBudgetForm());

            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return fields;
    }


    /**
     * Builds the option list of a single field chosen by NUCAMPO. If findBudgetFormFieldById
     * returns null, buildCriteria throws inside the try, and the empty list is returned.
     */
    public static ArrayList<KeyValue> buildOptions(BigDecimal idField) {
        ArrayList<KeyValue> options = new ArrayList<>();

        JapeSession.SessionHandle hnd = null;
        JdbcWrapper jdbcWrapper = null;

        try {
            hnd = JapeSession.open();
            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
            jdbcWrapper = dwfFacade.getJdbcWrapper();
            // The JDBC session stays open across both the field lookup and the option query;
            // findBudgetFormFieldById opens and closes its own sessions inside it.
            jdbcWrapper.openSession();


            SkwBudgetForm skwBudgetForm = findBudgetFormFieldById(idField);

            Criteria criteria = buildCriteria(skwBudgetForm);

            // The metadata gives the primary-key columns and presentation field that buildOption
            // uses for each row's key and label.
            InstanceInformationMetadata im = DataDictionaryUtils.getInstanceMetadata(skwBudgetForm.getForeignEntity(), "PT_BR", null, BigDecimal.ZERO);

            Collection<DynamicVO> optionsVOs   = JapeFactory.dao(skwBudgetForm.getForeignEntity()).find(criteria.getExpression());

            for (DynamicVO optionVO : optionsVOs ) {
                options.add(buildOption(im, optionVO));
            }

        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            JdbcWrapper.closeSession(jdbcWrapper);
            JapeSession.close(hnd);
        }

        return options;
    }

    /**
     * Uses the field's stored condition, or " 1 = 1 " when there is none, so that every row of the
     * foreign entity matches.
     */
    private static Criteria buildCriteria(SkwBudgetForm skwBudgetForm){
        String filter =  (skwBudgetForm.getForeignEntityCoditions() != null) ?  skwBudgetForm.getForeignEntityCoditions() : " 1 = 1 ";

        // The ${CODUSU}, ${CODPARC} and ${CODCTT} placeholders and the $ctx_pec_* names are
        // replaced here, as in getOptions.
        filter =  filter.replace("${CODUSU}", String.valueOf(PecAuth.getCurrent().getIdUser().intValue()));
        // Each replace covers every occurrence, and ids go through intValue, which drops any
        // fraction: for partner 123, "CODPARC = ${CODPARC}" becomes "CODPARC = 123".
        filter =  filter.replace("${CODPARC}", String.valueOf(PecAuth.getCurrent().getIdPartner().intValue()));
        filter =  filter.replace("${CODCTT}", String.valueOf(PecAuth.getCurrent().getIdContact().intValue()));
        filter =  filter.replace("$ctx_pec_usuario_logado", String.valueOf(PecAuth.getCurrent().getIdUser().intValue()));
        filter =  filter.replace("$ctx_pec_parceiro_logado", String.valueOf(PecAuth.getCurrent().getIdPartner().intValue()));
        filter =  filter.replace("$ctx_pec_contato_logado", String.valueOf(PecAuth.getCurrent().getIdContact().intValue()));

        Criteria criteria = new Criteria();
        criteria.appendExpression(filter);

        return criteria;
    }

    /**
     * Fetches the one settings row with CODCFG 1, origin ORCAMENTO and the given NUCAMPO. Any
     * exception is printed and null is returned.
     */
    public static SkwBudgetForm findBudgetFormFieldById(BigDecimal idField) {
        JapeSession.SessionHandle hnd = null;
        JdbcWrapper jdbcWrapper = null;
        try {
            hnd = JapeSession.open();
            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
            jdbcWrapper = dwfFacade.getJdbcWrapper();
            jdbcWrapper.openSession();


            DynamicVO filterVO = JapeFactory
                                    .dao(INSTANCE)
                                    .findOne("CODCFG = 1 AND ORIGEM = 'ORCAMENTO' AND NUCAMPO = ?",
                                            new Object[]{idField});

            SkwBudgetForm skwBudgetForm = new SkwBudgetForm();
            skwBudgetForm.fromDynamicVO(filterVO);

            return skwBudgetForm;

        } catch(Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            JdbcWrapper.closeSession(jdbcWrapper);
            JapeSession.close(hnd);
        }
    }

    /**
     * Adds up the cart values of fields whose sumValue flag is set; a field with no cart entry
     * adds nothing. Example: two summing fields holding 10.5 and 4.5 give 15.0.
     */
    public static BigDecimal getAdditionalValue(ShoppingCart shoppingCart) throws Exception {
        BigDecimal additionalValue = BigDecimal.ZERO;

        List<BudgetForm> budgetFormList = listBudgetForm();

        for (BudgetForm budgetForm : budgetFormList) {
            if (budgetForm.getSumValue()) {
                // The cart value must be a Double or null; any other type throws
                // ClassCastException to the caller.
                Double formValue = (Double) getFormValue(budgetForm.getFieldName(), shoppingCart);
                Object value = formValue != null ? BigDecimal.valueOf(formValue) : null;
            // The value goes to BigDecimal, then to its string, then to Double and back to
            // BigDecimal; for 10.5 every step keeps 10.5.
            if (value != null)
                additionalValue = additionalValue.add(BigDecimal.valueOf(Double.valueOf(String.valueOf(value)))
                );
            }
        }
        LOGGER.info(String.format("[ORCAMENTO][VALOR-SOMA-TOTAL-NOTA:%s]", additionalValue.toString()));
        return additionalValue;
    }

    /**
     * PECORC and PECMARGEM are put first and the cart values are added last, so a configured field
     * with either name overwrites them.
     */
    public static Map<String, Object> setBudgetFields(ShoppingCart shoppingCart) {
        Map<String, Object> fields = new HashMap<>();

        fields.put("PECORC", "S");
        fields.put("PECMARGEM", getPartnerContributionMargin());
        fields.putAll(setBudgetValues(shoppingCart));

        return fields;
    }

    /**
     * Reads PECMARGEMORC from the current partner's Parceiro record. Zero is returned when the
     * column is null, and also when the lookup throws.
     */
    public static BigDecimal getPartnerContributionMargin(){
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            JapeWrapper parceiroDAO = JapeFactory.dao("Parceiro");
            DynamicVO parceiroVO = parceiroDAO.findByPK(PecAuth.getCurrent().getIdPartner());

            return parceiroVO.asBigDecimalOrZero("PECMARGEMORC");

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally
        {
            JapeSession.close(hnd);
        }

        return BigDecimal.ZERO;
    }

    /**
     * Loads every settings row with CODCFG 1 and origin ORCAMENTO. The finder sets no ordering,
     * and if an exception occurs the rows read so far are returned.
     */
    private static ArrayList<SkwBudgetForm> findFormFields() {
        ArrayList<SkwBudgetForm> fields = new ArrayList<>();

        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();

            FinderWrapper finderFields = new FinderWrapper(INSTANCE, "CODCFG = 1 AND ORIGEM = 'ORCAMENTO' ");

            Collection<DynamicVO> fieldsVOs = dwfFacade.findByDynamicFinderAsVO(finderFields);

            for (DynamicVO fieldVO : fieldsVOs ) {
                SkwBudgetForm skwBudgetForm = new SkwBudgetForm();
                skwBudgetForm.fromDynamicVO(fieldVO);
                fields.add(skwBudgetForm);
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            JapeSession.close(hnd);
        }
        return fields;
    }

    /**
     * Re-reads the field's settings row by id, foreign entity, field name and origin. That row's
     * ENTIDADEESTRANG and EXPRESSAOTABESTRANG then decide which entity is queried and how.
     */
    private static ArrayList<KeyValue> getOptions(String instance, String origin, SkwBudgetForm budgetForm) {

        JapeSession.SessionHandle hnd = null;
        JdbcWrapper jdbcWrapper = null;

        ArrayList<KeyValue> options = new ArrayList<>();

        // The ids are read before the try, so an exception from PecAuth here reaches the caller
        // instead of being caught in this method.
        BigDecimal userId = PecAuth.getCurrent().getIdUser();
        BigDecimal partnerId = PecAuth.getCurrent().getIdPartner();
        BigDecimal contactId = PecAuth.getCurrent().getIdContact();

        try {
            hnd = JapeSession.open();
            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
            jdbcWrapper = dwfFacade.getJdbcWrapper();
            jdbcWrapper.openSession();

            DynamicVO formVO = JapeFactory
                    .dao(instance)
                    .findOne("CODCFG = ? AND ENTIDADEESTRANG = ? AND NOMECAMPO = ? AND ORIGEM = ?",
                            new Object[]{budgetForm.getId(), budgetForm.getForeignEntity(), budgetForm.getFieldName(), origin});

            String entityName = formVO.asString("ENTIDADEESTRANG");

            InstanceInformationMetadata im = DataDictionaryUtils.getInstanceMetadata(entityName, "PT_BR", null, BigDecimal.ZERO);

            String filter =  (formVO.asString("EXPRESSAOTABESTRANG") != null)  ? formVO.asString("EXPRESSAOTABESTRANG") : " 1 = 1 ";

            // The same placeholder substitution as in buildCriteria, using the ids captured above.
            filter =  filter.replace("${CODUSU}", String.valueOf(userId.intValue()));
            filter =  filter.replace("${CODPARC}", String.valueOf(partnerId.intValue()));
            filter =  filter.replace("${CODCTT}", String.valueOf(contactId.intValue()));

            filter =  filter.replace("$ctx_pec_usuario_logado", String.valueOf(userId.intValue()));
            filter =  filter.replace("$ctx_pec_parceiro_logado", String.valueOf(partnerId.intValue()));
            filter =  filter.replace("$ctx_pec_contato_logado", String.valueOf(contactId.intValue()));

            Criteria finalCriteria = new Criteria();
            finalCriteria.appendExpression(filter);

            Collection<DynamicVO> entityDadosVO   = JapeFactory.dao(entityName).find(finalCriteria.getExpression());

            for (DynamicVO entityDadoVO : entityDadosVO ) {
                StringBuilder key = new StringBuilder();

                // Primary-key values are joined in metadata order: pk columns valued 10 and "A"
                // give the key "10-A", and a single-column pk gives just its value.
                for( String pk : im.pk ){
                   if( key.length() > 0 ) key.append("-");
                   key.append(entityDadoVO.getProperty(pk));
                }

                // The label is an empty string when the metadata has no presentation field.
                KeyValue.KeyValueBuilder keyValueBuilder = KeyValue.builder(
                   key.toString(),
                   ( StringUtils.getEmptyAsNull(im.presentationField) == null ) ? "" : entityDadoVO.getProperty(im.presentationField)
                );

                options.add(keyValueBuilder.build());
            }

        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            JdbcWrapper.closeSession(jdbcWrapper);
            JapeSession.close(hnd);
        }

        return options;
    }

    /**
     * Returns the value of the first cart entry whose key equals the field name. It returns null
     * when the cart has no budget fields or none match.
     */
    private static Object getFormValue(String key, ShoppingCart shoppingCart) {
        if (shoppingCart.getBudgetFields() == null) return null;
        for(KeyValue formValue : shoppingCart.getBudgetFields()) {
            if(formValue.getKey().toString().equals(key)) {
                return formValue.getValue();
            }
        }
        return null;
    }

    private static Map<String, Object> setBudgetValues(ShoppingCart shoppingCart){
        Map<String, Object> fields = new HashMap<>();

        // Each cart key must be a String because of the cast below. When several entries resolve
        // to the same field name, the later value wins in the map.
        if (shoppingCart.getBudgetFields() != null)
            for (KeyValue budgetFormFields : shoppingCart.getBudgetFields()) {
                // findFormFields queries the database once per cart field. A key with no matching
                // form field has no field to fill and is skipped.
                BudgetForm formField = getFormField((String) budgetFormFields.getKey(), findFormFields());
                if (formField != null)
                    fields.put(formField.getFieldName(), BancoUtils.buildValueByType(budgetFormFields.getValue(), formField.getFieldType().getId().toString()));
            }

        return fields;
    }

    /**
     * Returns the first settings field whose name equals the key, converted to a BudgetForm, or
     * null when no field matches.
     */
    private static BudgetForm getFormField(String key, List<SkwBudgetForm> formFields) {
        for (SkwBudgetForm budgetForm : formFields) {
            if (budgetForm.getFieldName().equals(key)) {
                return budgetForm.toBudgetForm();
            }
        }
        return null;
    }

    /**
     * Picks the new-order settings row with the highest CODNPD. Unlike the other lookups it opens
     * no JapeSession and lets exceptions propagate.
     */
    public static DynamicVO findBudgetConfig() throws Exception{
        JapeWrapper settingsDAO = JapeFactory.dao("PecConfiguracaoNovoPedido");
        DynamicVO settingsVO = settingsDAO.findOne("CODNPD = (SELECT MAX(CODNPD) FROM PECNPD )");

        return settingsVO;
    }

    /**
     * Builds the same dash-joined key and presentation label as the loop in getOptions, for a
     * single row.
     */
    private static KeyValue buildOption(InstanceInformationMetadata im, DynamicVO optionVO) {
        StringBuilder key = new StringBuilder();
        for( String pk : im.pk ) {
            if( key.length() > 0 ) key.append("-");
            key.append(optionVO.getProperty(pk));
        }

        KeyValue.KeyValueBuilder keyValueBuilder = KeyValue.builder(
                key.toString(),
                ( StringUtils.getEmptyAsNull(im.presentationField) == null ) ? "" : optionVO.getProperty(im.presentationField));

        return keyValueBuilder.build();
    }
}
