/*
 * Reads the prompt parameters declared in a gadget's XML configuration, keeps per-dashboard
 * records of them in PecParametroDashboard, and assembles the parameter element a gadget resolver
 * needs for one level. Context records tie a parameter to a value of the logged-in session: user,
 * company, partner or contact. getContextParams turns these records into a map. The metadata
 * reader uses the map to hide those parameters, and the request builder uses it to fill them in.
 * Client values arrive as KeyValue lists built from a JSON body, and only ids declared in the
 * gadget reach the request element.
 */
package br.com.meldaria.code.pec.adapter.skw.dashboard.helper;

import br.com.meldaria.code.pec.authentication.PecAuth;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.meldaria.util.JsonUtils;
import com.meldaria.util.XMLUtils;
import com.sun.mail.iap.Argument;

import io.codetec.pec.domain.entity.dashboard.Expression;
import io.codetec.pec.domain.entity.dashboard.Parameter;
import io.codetec.pec.domain.entity.dashboard.ParameterItem;
import io.codetec.pec.domain.entity.shared.commons.KeyValue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.jdom.CDATA;
import org.jdom.Element;

public class SkwDashboardParameterHelper {


    /**
     * Creates one PecParametroDashboard row per prompt parameter of the dashboard's gadget,
     * setting CODDSB and IDPARAM. The two-argument metadata call hides parameters that already
     * have a context record, so no row is created for them. After cleanParameters no context
     * records remain, so every declared parameter then gets a row. Failures are printed and not
     * rethrown, so the caller cannot tell whether rows were written.
     */
    public static void importParameters(BigDecimal codDsb) {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();

            // The dashboard row supplies NUGDG, the gadget whose XML declares the parameters.
            DynamicVO dashboardVO = (DynamicVO) dwfFacade.findEntityByPrimaryKeyAsVO("PecDashboard", codDsb);
            BigDecimal nuGdg = dashboardVO.asBigDecimal("NUGDG");

            List<Parameter> promptParameters = getPromptParametersMetadata(codDsb, nuGdg);
            for (Parameter promptParameter : promptParameters) {
                JapeWrapper dashboardParametroDAO = JapeFactory.dao("PecParametroDashboard");
                dashboardParametroDAO.create()
                        .set("CODDSB", codDsb)
                        .set("IDPARAM", promptParameter.getId())
                        .save();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            JapeSession.close(hnd);
        }
    }

    /**
     * Deletes every stored parameter record of the dashboard, including the context mappings that
     * getContextParams reads; errors are printed and not rethrown.
     */
    public static void cleanParameters(BigDecimal codDsb) {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            JapeWrapper configDao = JapeFactory.dao("PecParametroDashboard");
            configDao.deleteByCriteria("CODDSB = ?", codDsb);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            JapeSession.close(hnd);
        }
    }

    /**
     * Builds a Parameter for each parameter element under prompt-parameters in the gadget XML, in
     * document order. Any exception is caught and printed, including the RuntimeException that
     * getContextParams raises. The list gathered up to that point is then returned, so a failure
     * yields an empty or partial list rather than an error.
     */
    public static List<Parameter> getPromptParametersMetadata(BigDecimal codDsb, BigDecimal nuGdg, boolean hideContextParameters) {
        List<Parameter> parameters = new ArrayList<>();
        try {
            Map<String, String> mapContextParams = null;
            if (hideContextParameters) {
                mapContextParams = getContextParams(codDsb);
            }

            Element gadgetElement = SkwDashboardGadgetHelper.getConfigElement(nuGdg);

            // The "//" step matches parameter elements at any depth below prompt-parameters, not
            // only direct children.
            Collection<Element> parametersList = XMLUtils.SimpleXPath.selectNodes(gadgetElement, "prompt-parameters//parameter");
            for (Element parameterElement : parametersList) {
                String parameterId = XMLUtils.getAttributeAsString(parameterElement, "id");

                // Parameters with a context mapping are left out when hideContextParameters is true,
                // since their values come from the logged-in session. mapContextParams is non-null
                // only when hideContextParameters is true, so with false every parameter is kept.
                if (mapContextParams == null || !mapContextParams.containsKey(parameterId)) {
                    String parameterDescription = XMLUtils.getAttributeAsString(parameterElement, "description");
                    String parameterMetadata = XMLUtils.getAttributeAsString(parameterElement, "metadata");
                    boolean parameterRequired = XMLUtils.getAttributeAsBoolean(parameterElement, "required");
                    boolean parameterKeepLast = XMLUtils.getAttributeAsBoolean(parameterElement, "keep-last");
                    boolean parameterKeepDate = XMLUtils.getAttributeAsBoolean(parameterElement, "keep-date");
                    // A missing limit-char or precision attribute becomes 0 through the OrZero
                    // reader.
                    Integer parameterLimitChar = XMLUtils.getAttributeAsBigDecimalOrZero(parameterElement, "limit-char").intValue();
                    String parameterRageIni = XMLUtils.getAttributeAsString(parameterElement, "rage-ini");
                    String parameterRageEnd = XMLUtils.getAttributeAsString(parameterElement, "rage-end");
                    Integer parameterPrecision = XMLUtils.getAttributeAsBigDecimalOrZero(parameterElement, "precision").intValue();
                    String parameterDefault = XMLUtils.getAttributeAsString(parameterElement, "default");
                    String parameterListType = XMLUtils.getAttributeAsString(parameterElement, "listType");
                    String entity = null;
                    String fieldName = null;

                    // Only non-null metadata starting with "entity:" is split; any other metadata
                    // value reaches the builder unchanged.
                    if (parameterMetadata != null && parameterMetadata.startsWith("entity:")) {
                        // substring(8) skips one character past the 7-character "entity:" prefix.
                        // For "entity::Parceiro@CODPARC" it yields entity "Parceiro" and field
                        // "CODPARC". Metadata without "@" leaves the field name null.
                        String entityFieldName = parameterMetadata.substring(8);
                        String[] entityFieldNameArr = entityFieldName.split("@");
                        entity = entityFieldNameArr[0];
                        fieldName = entityFieldNameArr.length > 1 ? entityFieldNameArr[1] : null;

                        // Entity parameters are reported with metadata "entity", while the entity
                        // and field travel in their own builder properties.
                        parameterMetadata = "entity";
                    }

                    Parameter.ParameterBuilder parameterBuilder = Parameter.builder(parameterId).
                            description(parameterDescription).
                            metadata(parameterMetadata).
                            entity(entity).
                            fieldName(fieldName).
                            required(parameterRequired).
                            keepLast(parameterKeepLast).
                            keepDate(parameterKeepDate).
                            limitChar(parameterLimitChar).
                            rageIni(parameterRageIni).
                            rageEnd(parameterRageEnd).
                            precision(parameterPrecision).
                            defaultValue(parameterDefault).
                            listType(parameterListType);

                    List<ParameterItem> parameterItems = new ArrayList<>();
                    // The ".//item" path starts at this parameter, so each parameter receives only
                    // its own items.
                    Collection<Element> parameterItemsList = XMLUtils.SimpleXPath.selectNodes(parameterElement, ".//item");
                    for (Element parameterItemElement : parameterItemsList) {
                        ParameterItem.ParameterItemBuilder parameterItemBuilder = ParameterItem.builder();

                        String parameterItemValue = XMLUtils.getAttributeAsString(parameterItemElement, "value");
                        parameterItemBuilder.value(parameterItemValue);

                        String parameterItemLabel = XMLUtils.getAttributeAsString(parameterItemElement, "label");
                        parameterItemBuilder.label(parameterItemLabel);

                        parameterItems.add(parameterItemBuilder.build());
                    }
                    parameterBuilder.items(parameterItems);

                    // ".//expression" searches only under this parameter, so each parameter gets
                    // its own expression.
                    Element expressionElement = XMLUtils.SimpleXPath.selectSingleNode(parameterElement, ".//expression");
                    // Without an expression element the parameter is built with no expression set.
                    if (expressionElement != null) {
                        Expression.ExpressionBuilder expressionBuilder = Expression.builder();

                        String expressionType = XMLUtils.getAttributeAsString(expressionElement, "type");
                        expressionBuilder.type(expressionType);

                        String expressionDataSource = XMLUtils.getAttributeAsString(expressionElement, "data-source");
                        expressionBuilder.dataSource(expressionDataSource);

                        CDATA expressionContent = new CDATA(XMLUtils.getContentAsString(expressionElement));
                        expressionBuilder.content(expressionContent.getText());

                        parameterBuilder.expression(expressionBuilder.build());
                    }

                    parameters.add(parameterBuilder.build());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parameters;
    }

    /**
     * Overload that hides context-bound parameters; importParameters, buildRequestResolverElement
     * and the repository's entity lookup all call this form.
     */
    public static List<Parameter> getPromptParametersMetadata(BigDecimal codDsb, BigDecimal nuGdg) {
        return getPromptParametersMetadata(codDsb, nuGdg, true);
    }

    /**
     * Builds the parameters element the gadget resolver reads for one level: fixed flags as
     * attributes, then a prompt-parameters child. Each request id appears at most once, context
     * values are always appended, and declared ids with no value are added empty. Example:
     * declared A and B, context C mapped to the user, and a request of A=1, X=9, A=2. The result
     * is A=1, then C with the user id, then an empty B; X is dropped and the second A is ignored.
     */
    public static Element buildRequestResolverElement(BigDecimal codDsb, BigDecimal nuGdg, String levelId, String levelPath, List<KeyValue> promptParametersList) throws Exception {
        Element reqElement = new Element("parameters");
        XMLUtils.setAttibuteValue(reqElement, "NUGADGET", nuGdg);
        XMLUtils.setAttibuteValue(reqElement, "LEVEL-ID", levelId);
        XMLUtils.setAttibuteValue(reqElement, "LEVEL-PATH", levelPath);
        XMLUtils.setAttibuteValue(reqElement, "REPLACE-TAG", "true");
        XMLUtils.setAttibuteValue(reqElement, "DATE-UTC", "true");
        XMLUtils.setAttibuteValue(reqElement, "APPMODE", "false");

        // Starts as the set of declared, non-context ids and shrinks as values are written, so
        // after the loops it holds the declared parameters still lacking a value.
        Set<String> setPromptParams = new HashSet<>();

        List<Parameter> promtpParametersMetadata = getPromptParametersMetadata(codDsb, nuGdg);
        for (Parameter promtpParameter : promtpParametersMetadata) {
            setPromptParams.add(promtpParameter.getId());
        }

        Map<String, String> mapContextParam = getContextParams(codDsb);

        Element promptParametersElement = new Element("prompt-parameters");

        for (KeyValue promptParameterObject : promptParametersList) {
            Element promptParameterElement = new Element("parameter");

            String paramKey = (String) promptParameterObject.getKey();
            String paramValue = (String) promptParameterObject.getValue();

            // Undeclared and context-bound ids from the client are dropped, so a client value
            // never replaces a context value. Removing the id makes a later duplicate of the same
            // key fail the contains check.
            if (setPromptParams.contains(paramKey) && !mapContextParam.containsKey(paramKey)) {
                XMLUtils.setAttibuteValue(promptParameterElement, "id", paramKey);
                XMLUtils.setText(promptParameterElement, paramValue);

                promptParametersElement.addContent(promptParameterElement);
                setPromptParams.remove(paramKey);
            }
        }

        // Context values come from the logged-in session; HashMap iteration leaves their order
        // among themselves unspecified.
        for (Map.Entry<String, String> entryContextParam : mapContextParam.entrySet()) {
            String paramKey = entryContextParam.getKey();
            String paramValue = entryContextParam.getValue();

            Element parameterElement = new Element("parameter");
            XMLUtils.setAttibuteValue(parameterElement, "id", paramKey);
            XMLUtils.setText(parameterElement, paramValue);

            promptParametersElement.addContent(parameterElement);

            if (setPromptParams.contains(paramKey)) {
                setPromptParams.remove(paramKey);
            }
        }

        // Each declared parameter still lacking a value is sent as an id with no text, so the
        // resolver sees every declared parameter; the order of these entries is unspecified as
        // well.
        if (!setPromptParams.isEmpty()) {
            for (String setParam : setPromptParams) {
                Element parameterElement = new Element("parameter");
                XMLUtils.setAttibuteValue(parameterElement, "id", setParam);

                promptParametersElement.addContent(parameterElement);
            }
        }
        reqElement.addContent(promptParametersElement);

        // On click parameters
        getOnClickParametersByLevel(codDsb, nuGdg, levelId);

        return reqElement;
    }

    public static List<Argument> getOnClickParametersByLevel(BigDecimal codDsb, BigDecimal nuGdg, String levelId) throws Exception {
        SkwDashboardGadgetHelper.getLevelByLevelId(codDsb, nuGdg, levelId);
        return null;
    }

    /**
     * Maps each parameter id with a non-empty CONTEXTO to a value of the current authenticated
     * session: USU_LOG to the user id, EMP_LOG to the company, PARC_LOG to the partner and CTT_LOG
     * to the contact. Other codes add no entry, and when two rows share an IDPARAM the later one
     * overwrites the earlier in the map.
     */
    public static Map<String, String> getContextParams(BigDecimal codDsb) {
        Map<String, String> mapContextParams = new HashMap<>();

        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            JapeWrapper dashParamDAO = JapeFactory.dao("PecParametroDashboard");
            // Only this dashboard's rows with a non-null, non-empty CONTEXTO are read.
            Collection<DynamicVO> dashParamVOs = dashParamDAO.find("CODDSB = ? AND CONTEXTO IS NOT NULL AND length(CONTEXTO) > 0", codDsb);
            for (DynamicVO dashParamVO : dashParamVOs) {
                String param = dashParamVO.asString("IDPARAM");
                String context = dashParamVO.asString("CONTEXTO");
                if (StringUtils.isNotEmpty(context)) {
                    switch (context) {
                        case "USU_LOG" : {
                            mapContextParams.put(param, PecAuth.getCurrent().getIdUser().toString());
                            break;
                        }
                        case "EMP_LOG" : {
                            mapContextParams.put(param, PecAuth.getCurrent().getIdCompany().toString());
                            break;
                        }
                        case "PARC_LOG" : {
                            mapContextParams.put(param, PecAuth.getCurrent().getIdPartner().toString());
                            break;
                        }
                        case "CTT_LOG" : {
                            mapContextParams.put(param, PecAuth.getCurrent().getIdContact().toString());
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // On failure the error is raised, so callers never use a partial map.
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            JapeSession.close(hnd);
        }
        return mapContextParams;
    }

    /**
     * Reads the JSON array named by attrType from the request body and turns each object's id and
     * value into a KeyValue, in array order. When the array is absent an empty list is returned,
     * so callers can loop without a null check.
     */
    public static List<KeyValue> buildRequestedParameters(JsonObject requestBody, String attrType) throws Exception {
        List<KeyValue> parameters = new ArrayList<>();
        JsonArray parametersArr = JsonUtils.getJsonArray(requestBody, attrType);
        if (parametersArr != null) {
            List<JsonObject> parametersList = JsonUtils.getJsonObjectList(parametersArr);
            for (JsonObject parameterObject : parametersList) {
                String id = JsonUtils.getString(parameterObject, "id");
                String value = JsonUtils.getString(parameterObject, "value");
                parameters.add(KeyValue.builder(id, value).build());
            }
        }
        return parameters;
    }
}
