package io.codetec.pec.domain.entity.search;

import java.util.List;

/**
 * A set of computed fields added to a listing.
 */
public interface DynamicFieldInjectTemplate {

    /**
     * Returns each computed field paired with the injector that fills it.
     */
    List<DynamicFieldInject> init();

    List<DynamicField> allDynamicField();
}
