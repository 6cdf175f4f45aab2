package io.codetec.pec.domain.entity.search;

/**
 * Computes the value of an injected field for one result row.
 */
public interface DynamicFieldInjector {

    /**
     * Receives the row's pk, the dynamicObject and a parameter, all untyped.
     */
    DynamicFieldValue injectValue(Object pk, Object dynamicObject, Object parameter);
}
