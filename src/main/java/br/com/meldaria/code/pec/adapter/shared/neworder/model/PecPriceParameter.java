/*
 * Carries the identifiers a price lookup needs and is filled once through the nested Builder. Any
 * field the builder never sets stays null, and all fields are null after the public no-argument
 * constructor. After construction only salesman and region can change, through their setters; the
 * other values can only be read.
 */
package br.com.meldaria.code.pec.adapter.shared.neworder.model;

import java.math.BigDecimal;

public class PecPriceParameter {

    private BigDecimal idPartner;
    private BigDecimal idCompany;
    private BigDecimal idTab;
    private BigDecimal nuTab;
    private BigDecimal noteTemplate;
    private BigDecimal idPlace;
    private BigDecimal idNegotiationType;
    private BigDecimal idSalesman;
    private BigDecimal idRegion;

    /**
     * Leaves every field null; the builder is the only way to give the read-only fields a value.
     */
    public PecPriceParameter() {
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Copies each builder field once, so later changes to the builder do not reach this instance.
     */
    private PecPriceParameter(Builder builder) {
        this.idPartner = builder.idPartner;
        this.idCompany = builder.idCompany;
        this.idTab = builder.idTab;
        this.nuTab = builder.nuTab;
        this.noteTemplate = builder.noteTemplate;
        this.idPlace = builder.idPlace;
        this.idNegotiationType = builder.idNegotiationType;
        this.idSalesman = builder.idSalesman;
        this.idRegion = builder.idRegion;
    }

    /**
     * Mutable staging object. Each setter returns the builder for chaining, and build can be
     * called more than once, each time giving a new instance with the values set at that moment.
     */
    public static class Builder {
        private BigDecimal idPartner;
        private BigDecimal idCompany;
        private BigDecimal idTab;
        private BigDecimal nuTab;
        private BigDecimal noteTemplate;
        private BigDecimal idPlace;
        private BigDecimal idNegotiationType;
        private BigDecimal idSalesman;
        private BigDecimal idRegion;

        /**
         * Private, so builders can only be obtained through PecPriceParameter.builder().
         */
        private Builder() {
        }

        public PecPriceParameter build() {
            return new PecPriceParameter(this);
        }

        public Builder setIdPartner(BigDecimal idPartner) {
            this.idPartner = idPartner;
            return this;
        }

        public Builder setIdCompany(BigDecimal idCompany) {
            this.idCompany = idCompany;
            return this;
        }

        public Builder setIdTab(BigDecimal idTab) {
            this.idTab = idTab;
            return this;
        }

        /**
         * Stored apart from idTab; nothing here ties the two values together.
         */
        public Builder setNuTab(BigDecimal nuTab) {
            this.nuTab = nuTab;
            return this;
        }

        public Builder setNoteTemplate(BigDecimal noteTemplate) {
            this.noteTemplate = noteTemplate;
            return this;
        }

        public Builder setIdPlace(BigDecimal idPlace) {
            this.idPlace = idPlace;
            return this;
        }

        public Builder setIdNegotiationType(BigDecimal idNegotiationType) {
            this.idNegotiationType = idNegotiationType;
            return this;
        }

        public Builder setIdSalesman(BigDecimal idSalesman) {
            this.idSalesman = idSalesman;
            return this;
        }

        public Builder setIdRegion(BigDecimal idRegion) {
            this.idRegion = idRegion;
            return this;
        }
    }

    public BigDecimal getIdPartner() {
        return idPartner;
    }

    public BigDecimal getIdCompany() {
        return idCompany;
    }

    public BigDecimal getIdTab() {
        return idTab;
    }

    public BigDecimal getNuTab() {
        return nuTab;
    }

    public BigDecimal getNoteTemplate() {
        return noteTemplate;
    }

    public BigDecimal getIdPlace() {
        return idPlace;
    }

    public BigDecimal getIdNegotiationType() {
        return idNegotiationType;
    }

    public BigDecimal getIdSalesman() {
        return idSalesman;
    }

    /**
     * One of only two setters on the built object, so a shared instance can have its salesman
     * replaced after construction.
     */
    public void setIdSalesman(BigDecimal idSalesman) {
        this.idSalesman = idSalesman;
    }

    public BigDecimal getIdRegion() {
        return idRegion;
    }

    /**
     * The other post-construction setter; region can be changed while the remaining fields stay as
     * built.
     */
    public void setIdRegion(BigDecimal idRegion) {
        this.idRegion = idRegion;
    }
}
