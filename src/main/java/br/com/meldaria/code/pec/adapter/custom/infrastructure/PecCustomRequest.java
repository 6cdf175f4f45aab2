/*
 * Carries the input for a custom-module call: an origin, a map of dynamic field definitions,
 * free-form parameters, field injectors, an injection payload and a rules object. The two
 * origin-based constructors load the field definitions eagerly through PecDynamicFields for the
 * given origin and id, so they can throw. The other constructors leave fields unset until
 * setFields is called.
 */
package br.com.meldaria.code.pec.adapter.custom.infrastructure;

import br.com.meldaria.code.pec.adapter.shared.commons.PecInterator;
import br.com.meldaria.code.pec.adapter.shared.search.PecDynamicFields;
import br.com.meldaria.code.pec.adapter.skw.commons.model.enums.SkwOriginEnum;

import io.codetec.pec.domain.entity.search.DynamicFieldInject;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PecCustomRequest {

    private OriginEnum origin;
    /**
     * Keyed as PecCustomDynamicField.build returns it from the loaded definitions; stays null when
     * built by the no-arg or map constructors.
     */
    private Map<String, PecCustomDynamicField> fields;
    private Map<String, Object> parameters;
    private List<DynamicFieldInject> dynamicFieldInjectors;
    private Object parameterFieldsInject;
    private PecInterator rules;

    public PecCustomRequest() {
        this.parameters = new HashMap<>();
    }

    /**
     * Keeps the caller's map as given, including null; setParameter copes with a null map later,
     * but getParameterAsBigdecimal needs a non-null one.
     */
    public PecCustomRequest(final Map<String, Object> parameters) {
        this.parameters = parameters;
    }

    public PecCustomRequest(final OriginEnum origin, final BigDecimal id, final List<DynamicFieldInject> dynamicFieldInjectors) throws Exception {
        this.origin = origin;
        this.dynamicFieldInjectors = dynamicFieldInjectors;
        // This constructor has no parameters argument, so the name resolves to the still-null
        // field and the map always starts empty.
        this.parameters = parameters == null ? new HashMap<>() : parameters;
        // origin.toString() must equal a SkwOriginEnum constant name, otherwise valueOf throws
        // IllegalArgumentException; a null origin fails here with NullPointerException.
        final PecDynamicFields dynamicFieldsHelper = new PecDynamicFields(SkwOriginEnum.valueOf(origin.toString()), id);
        this.fields = PecCustomDynamicField.build(dynamicFieldsHelper.findAll());
    }

    public PecCustomRequest(final OriginEnum origin, final BigDecimal id, final List<DynamicFieldInject> dynamicFieldInjectors, final Map<String, Object> parameters) throws Exception {
        this.origin = origin;
        this.dynamicFieldInjectors = dynamicFieldInjectors;
        // A null map from the caller is replaced with an empty one, so getParameters does not
        // return null right after this constructor.
        this.parameters = parameters == null ? new HashMap<>() : parameters;
        final PecDynamicFields dynamicFieldsHelper = new PecDynamicFields(SkwOriginEnum.valueOf(origin.toString()), id);
        this.fields = PecCustomDynamicField.build(dynamicFieldsHelper.findAll());
    }

    /**
     * Creates the map on first use because the map constructor and setParameters can leave it
     * null; an existing key is overwritten.
     */
    public void setParameter(final String param, final Object value) {
        if (parameters == null) {
            parameters = new HashMap<>();
        }
        parameters.put(param, value);
    }

    public OriginEnum getOrigin() {
        return this.origin;
    }

    public Map<String, PecCustomDynamicField> getFields() {
        return this.fields;
    }

    public Map<String, Object> getParameters() {
        return this.parameters;
    }

    public List<DynamicFieldInject> getDynamicFieldInjectors() {
        return this.dynamicFieldInjectors;
    }

    public void setOrigin(final OriginEnum origin) {
        this.origin = origin;
    }

    public void setFields(final Map<String, PecCustomDynamicField> fields) {
        this.fields = fields;
    }

    public void setParameters(final Map<String, Object> parameters) {
        this.parameters = parameters;
    }

    public void setDynamicFieldInjectors(final List<DynamicFieldInject> dynamicFieldInjectors) {
        this.dynamicFieldInjectors = dynamicFieldInjectors;
    }

    /**
     * Converts through toString, so an Integer 7 gives 7 and the String "7.50" gives 7.50. A
     * missing key or null value returns null, and text that is not a number makes the BigDecimal
     * constructor throw NumberFormatException.
     */
    public BigDecimal getParameterAsBigdecimal(final String param) {
        final Object obj = parameters.get(param);
        if (obj == null) {
            return null;
        }
        return new BigDecimal(obj.toString());
    }

    public Object getParameterFieldsInject() {
        return parameterFieldsInject;
    }

    public PecInterator getRules() {
        return rules;
    }

    public void setRules(final PecInterator rules) {
        this.rules = rules;
    }

    public void setParameterFieldsInject(final Object parameterFieldsInject) {
        this.parameterFieldsInject = parameterFieldsInject;
    }

}
