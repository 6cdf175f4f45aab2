/*
 * Holds the definition of one prompt parameter of a gadget, including its limits, default, list
 * items and expression, built through builder(id).
 */
package io.codetec.pec.domain.entity.dashboard;

import java.util.List;

import lombok.Builder;
import lombok.Getter;

/**
 * A prompt parameter declared by a dashboard's gadget.
 */
@Getter
@Builder(builderMethodName = "")
public class Parameter {

    private String id;

    private String description;

    private String metadata;

    private String entity;

    private String fieldName;

    /**
     * Primitive flags default to false when the builder leaves them unset, while the Integer
     * limits below may be null.
     */
    private boolean required;

    private boolean keepLast;

    private boolean keepDate;

    private Integer limitChar;

    private String rageIni;

    private String rageEnd;

    private Integer precision;

    private String defaultValue;

    private String listType;

    private List<ParameterItem> items;

    private Expression expression;

    public static ParameterBuilder builder(String id) {
        return new ParameterBuilder().id(id);
    }
}
