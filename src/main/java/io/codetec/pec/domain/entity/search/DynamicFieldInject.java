package io.codetec.pec.domain.entity.search;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * A computed field: its definition and the injector that fills its value.
 */
@Getter
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Builder(setterPrefix = "set")
public class DynamicFieldInject {

    /**
     * The protected no-arg constructor lets subclasses fill the definition and the injector
     * themselves.
     */
    protected DynamicField dynamicField;
    protected DynamicFieldInjector dynamicFieldInjector;
}
