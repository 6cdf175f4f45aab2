/*
 * Carries the partner, company and partner-default-location settings for a stock lookup. It is
 * filled through the nested Builder and can only be read afterwards. BigDecimal fields the builder
 * never sets stay null and the flag stays false, which is also the state after the public
 * no-argument constructor.
 */
package br.com.meldaria.code.pec.adapter.shared.neworder.model;

import java.math.BigDecimal;

public class PecStockParameter {

    private BigDecimal idPartner;
    private BigDecimal idCompany;
    /**
     * Primitive, so it is false rather than null when never set.
     */
    private boolean suggestsLocationByPartner;
    private BigDecimal idPartnerDefaultLocation;

    public PecStockParameter() {
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Copies all four builder values, so the builder can be changed or reused without affecting
     * this instance.
     */
    private PecStockParameter(Builder builder) {
        this.idPartner = builder.idPartner;
        this.idCompany = builder.idCompany;
        this.suggestsLocationByPartner = builder.suggestsLocationByPartner;
        this.idPartnerDefaultLocation = builder.idPartnerDefaultLocation;
    }

    /**
     * Each setter returns the builder for chaining, and each call to build creates a fresh
     * instance.
     */
    public static class Builder {
        private BigDecimal idPartner;
        private BigDecimal idCompany;
        private boolean suggestsLocationByPartner;
        private BigDecimal idPartnerDefaultLocation;

        private Builder() {
        }

        public PecStockParameter build() {
            return new PecStockParameter(this);
        }

        public Builder setIdPartner(BigDecimal idPartner) {
            this.idPartner = idPartner;
            return this;
        }

        public Builder setIdCompany(BigDecimal idCompany) {
            this.idCompany = idCompany;
            return this;
        }

        public Builder setSuggestsLocationByPartner(boolean suggestsLocationByPartner) {
            this.suggestsLocationByPartner = suggestsLocationByPartner;
            return this;
        }

        /**
         * Stored independently of suggestsLocationByPartner; this class does not check that the
         * two agree.
         */
        public Builder setIdPartnerDefaultLocation(BigDecimal idPartnerDefaultLocation) {
            this.idPartnerDefaultLocation = idPartnerDefaultLocation;
            return this;
        }
    }

    public BigDecimal getIdPartner() {
        return idPartner;
    }

    public BigDecimal getIdCompany() {
        return idCompany;
    }

    public boolean isSuggestsLocationByPartner() {
        return suggestsLocationByPartner;
    }

    public BigDecimal getIdPartnerDefaultLocation() {
        return idPartnerDefaultLocation;
    }
}
