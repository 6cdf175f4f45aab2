/*
 * Describes one configured listing field and is made through the hand-written builder, which needs
 * origin and id at creation and fills the rest through chained setters. Lombok supplies getters
 * for every instance field except pk, which is read through isPK. Flag setters take Boolean so
 * possibly null values can be passed straight in.
 */
package io.codetec.pec.domain.entity.search;

import io.codetec.pec.domain.entity.shared.commons.KeyValue;
import io.codetec.pec.domain.entity.shared.commons.enums.FieldPresentationTypeEnum;
import io.codetec.pec.domain.entity.shared.commons.enums.OriginEnum;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * A configured field of a listing or screen: its column, label, type and display flags.
 */
@Getter
@NoArgsConstructor
public class DynamicField implements Serializable {

    /**
     * Explicit serial version for Java serialization of this Serializable class.
     */
    private static final long serialVersionUID = 1L;

    protected OriginEnum origin;
    protected BigDecimal id;
    protected String name;
    protected BigDecimal position;
    protected String description;
    protected boolean presentationField;
    protected FieldPresentationTypeEnum type;
    protected String mask;
    /**
     * Lombok's getter is turned off here, so isPK below is the only accessor for this flag.
     */
    @Getter(AccessLevel.NONE)
    protected boolean pk;
    protected boolean show;
    protected boolean showFilter;
    protected boolean showSorting;
    protected boolean rangeFilter;
    protected String fixedName;
    protected List<KeyValue> options;

    /**
     * The builder's constructor is private, so this is the only way to get one, and origin and id
     * are always present.
     */
    public static DynamicFieldBuilder builder(OriginEnum origin, BigDecimal id) {
        return new DynamicFieldBuilder(origin, id);
    }

    public boolean isPK() {
        return pk;
    }

    /** Builds a field; flags given as null are taken as false. */
    public static class DynamicFieldBuilder {

        /**
         * Setters write straight into this single instance and build returns it as is. One builder
         * therefore yields one object, and setters called after build still change that object.
         */
        private final DynamicField field = new DynamicField();

        /**
         * Origin and id are written directly into the instance, with no null check.
         */
        private DynamicFieldBuilder(OriginEnum origin, BigDecimal id) {
            field.origin = origin;
            field.id = id;
        }

        public DynamicFieldBuilder setName(String name) {
            field.name = name;
            return this;
        }

        public DynamicFieldBuilder setPosition(BigDecimal position) {
            field.position = position;
            return this;
        }

        public DynamicFieldBuilder setDescription(String description) {
            field.description = description;
            return this;
        }

        public DynamicFieldBuilder setPresentationField(Boolean presentationField) {
            // Comparing with Boolean.TRUE avoids unboxing a null Boolean, which would throw a
            // NullPointerException. For example, setShow(null) leaves show false.
            field.presentationField = Boolean.TRUE.equals(presentationField);
            return this;
        }

        public DynamicFieldBuilder setType(FieldPresentationTypeEnum type) {
            field.type = type;
            return this;
        }

        public DynamicFieldBuilder setMask(String mask) {
            field.mask = mask;
            return this;
        }

        public DynamicFieldBuilder setPK(Boolean pk) {
            field.pk = Boolean.TRUE.equals(pk);
            return this;
        }

        public DynamicFieldBuilder setShow(Boolean show) {
            field.show = Boolean.TRUE.equals(show);
            return this;
        }

        public DynamicFieldBuilder setShowFilter(Boolean showFilter) {
            field.showFilter = Boolean.TRUE.equals(showFilter);
            return this;
        }

        public DynamicFieldBuilder setShowSorting(Boolean showSorting) {
            field.showSorting = Boolean.TRUE.equals(showSorting);
            return this;
        }

        public DynamicFieldBuilder setFixedName(String fixedName) {
            field.fixedName = fixedName;
            return this;
        }

        public DynamicFieldBuilder setOptions(List<KeyValue> options) {
            field.options = options;
            return this;
        }

        /**
         * No copy is made and nothing is validated, so name, type and the other references may
         * still be null.
         */
        public DynamicField build() {
            return field;
        }
    }
}
