/*
 * Holds one contact of a portal user together with one Boolean per portal area that says whether
 * the contact may use it. Fields are read through getters only, so a changed contact is made by
 * calling edit(), adjusting the builder and building a new instance. New objects come from the
 * no-args constructor or the builder, since the all-args constructor is private and Lombok emits
 * no builder() method here.
 */
package io.codetec.pec.domain.entity.accesscontrol;

import java.math.BigDecimal;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * A contact of a portal user, with the areas of the portal it may access.
 */
@Getter
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Builder(builderMethodName = "", setterPrefix = "set")
public class AccessControlContact {

    private BigDecimal idContact;
    private BigDecimal userId;
    private BigDecimal idPartner;
    private String contactName;
    private String partnerName;
    /**
     * Boxed Booleans: this flag and those below may be null, which callers must treat apart from
     * false.
     */
    private Boolean active;
    private Boolean financial;
    private Boolean bill;
    private Boolean orders;
    private Boolean newOrder;
    private Boolean myData;
    private Boolean serviceOrder;
    private Boolean campaigns;
    private Boolean faq;
    private Boolean technicalFile;
    private Boolean orderRelease;
    private Boolean accessControl;
    private Boolean reports;
    private Boolean reOrder;
    private Boolean editOrders;

    /**
     * Sole builder entry point, because builderMethodName is empty; it starts the builder with the
     * contact id.
     */
    public static AccessControlContactBuilder builder(BigDecimal idContact) {
        return new AccessControlContactBuilder().setIdContact(idContact);
    }

    /** A builder filled with this contact's values. */
    public AccessControlContactBuilder edit() {
        // Copies every field one by one; a field added to the class must also be added here, or
        // edited copies will reset it to null.
        return new AccessControlContactBuilder()
                .setIdContact(idContact)
                .setUserId(userId)
                .setIdPartner(idPartner)
                .setContactName(contactName)
                .setPartnerName(partnerName)
                .setActive(active)
                .setFinancial(financial)
                .setBill(bill)
                .setOrders(orders)
                .setNewOrder(newOrder)
                .setMyData(myData)
                .setServiceOrder(serviceOrder)
                .setCampaigns(campaigns)
                .setFaq(faq)
                .setTechnicalFile(technicalFile)
                .setOrderRelease(orderRelease)
                .setAccessControl(accessControl)
                .setReports(reports)
                .setReOrder(reOrder)
                .setEditOrders(editOrders);
    }
}
