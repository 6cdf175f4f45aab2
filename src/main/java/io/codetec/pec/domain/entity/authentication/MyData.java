/*
 * Assembles the profile of the logged user: account flags, the partner and contact it belongs to,
 * budget data and role names. MyData and its nested Partner and Contact are created through their
 * builder(id) factories, which seed the identifying field. None of them has a public constructor
 * or setters, so values are fixed once built.
 */
package io.codetec.pec.domain.entity.authentication;

import java.math.BigDecimal;
import java.util.List;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder(builderMethodName = "", setterPrefix = "set")
public class MyData {
    private BigDecimal userId;
    private String name;
    private String email;
    private Boolean active;
    private Boolean passwordExpired;
    /**
     * Boxed Integer: stays null when not set on the builder.
     */
    private Integer contactsQuantity;
    private Partner partner;
    private Contact contact;
    private Boolean showBudget;
    private Budget budget;
    /**
     * Role names as given to the builder; null unless set.
     */
    private List<String> roles;

    public static MyDataBuilder builder(BigDecimal userId) {
        return new MyDataBuilder().setUserId(userId);
    }

    @Getter
    @Builder(builderMethodName = "", setterPrefix = "set")
    public static class Partner {
        private BigDecimal partnerId;
        private String name;
        private String companyName;
        private String document;
        private String email;
        private String phone;
        private String address;

        public static PartnerBuilder builder(BigDecimal partnerId) {
            return new PartnerBuilder().setPartnerId(partnerId);
        }
    }

    @Getter
    @Builder(builderMethodName = "", setterPrefix = "set")
    public static class Contact {
        private BigDecimal contactId;
        private String name;
        private String email;
        private String phone;

        public static ContactBuilder builder(BigDecimal contactId) {
            return new ContactBuilder().setContactId(contactId);
        }
    }
}
