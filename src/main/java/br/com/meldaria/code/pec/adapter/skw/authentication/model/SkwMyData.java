/*
 * Holds the logged-in user's data as one outer object with a nested partner and a nested contact,
 * each filled from the same row of the login query. The ResultSet constructor reads the user's own
 * columns, then builds the partner and the contact, and only then builds the roles from the ids
 * those just read. toMyData, toPartner and toContact copy every field into the domain builders,
 * each keyed by the same id it also sets. Through the no-argument constructors and setters every
 * field stays null until set, and toMyData accepts a null partner, contact or role list.
 */
package br.com.meldaria.code.pec.adapter.skw.authentication.model;

import br.com.meldaria.code.pec.enums.RoleEnum;
import br.com.meldaria.code.pec.helper.PreferenciasSistemaHelper;
import br.com.meldaria.code.pec.model.MeusDados;

import com.meldaria.util.StringUtils;
import com.meldaria.util.TimeUtils;

import io.codetec.pec.domain.entity.authentication.Budget;
import io.codetec.pec.domain.entity.authentication.MyData;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Data of the logged-in user: the user, the partner and contact of the profile in use, the budget
 * settings and the roles. Built from the login row, or read from the client's JSON (name, contact
 * e-mail and phone, budget) when the user updates it.
 */
public class SkwMyData {

    /**
     * Used as the key of the MyData builder and passed to MeusDados.buildRoles.
     */
    private BigDecimal userId;
    private String name;
    private String email;
    /**
     * The ResultSet constructor always sets true or false here; null only when built empty and
     * never set.
     */
    private Boolean active;
    private Boolean passwordExpired;
    private Integer contactsQuantity;
    /**
     * Null only when built through the no-argument constructor; toMyData then sends a null
     * partner.
     */
    private SkwPartner partner;
    private SkwContact contact;
    private Boolean showBudget;
    private Budget budget;
    /**
     * Kept as enums here and sent out as names by toMyData.
     */
    private List<RoleEnum> roles;

    /**
     * Leaves every field null; the values then come only through the setters.
     */
    public SkwMyData() {
    }

    /**
     * Reads the login row, so the query must select CODUSU, NOME, EMAIL, ATIVO, QNTCONTATOS,
     * DTEXPSENHA, ORCAMENTO, PECMARGEMORC, the partner and contact columns read by SkwPartner and
     * SkwContact, and every permission column read by MeusDados.buildRoles.
     */
    public SkwMyData(ResultSet rs) throws SQLException {
        this.setUserId(rs.getBigDecimal("CODUSU"));
        // Each column is read twice, once for the null check and once for the value; a null NOME
        // or EMAIL stays null instead of failing on trim.
        this.setName(rs.getString("NOME") != null ? rs.getString("NOME").trim() : null);
        this.setEmail(rs.getString("EMAIL") != null ? rs.getString("EMAIL").trim() : null);
        // A missing ATIVO counts as inactive.
        this.setActive("S".equals(rs.getString("ATIVO") != null ? rs.getString("ATIVO").trim() : "N"));
        // A null QNTCONTATOS gives 0; intValue drops any fraction, so 2.7 would give 2.
        this.setContactsQuantity(rs.getBigDecimal("QNTCONTATOS") == null ? 0 : rs.getBigDecimal("QNTCONTATOS").intValue());

        // Only dates are compared, so a password that expires today already counts as expired.
        Timestamp expirationDate = rs.getTimestamp("DTEXPSENHA");
        // A null DTEXPSENHA gives false, so a user without an expiration date never counts as
        // expired; an expiration yesterday compares below 0 and gives true, one tomorrow compares
        // above 0 and gives false.
        this.setPasswordExpired(expirationDate != null && TimeUtils.compareOnlyDates(expirationDate, TimeUtils.getNow()) <= 0);

        // Partner and contact must be read before the roles, which use their codes.
        this.setPartner(new SkwPartner(rs));
        this.setContact(new SkwContact(rs));

        // The budget is shown only when the system uses budgets and the user's flag is "S".
        this.setShowBudget(Boolean.TRUE.equals(PreferenciasSistemaHelper.utilizaOrcamento()) && "S".equals(rs.getString("ORCAMENTO")));
        // A Budget is always created, even when showBudget is false, and a null PECMARGEMORC is
        // passed on as null.
        this.setBudget(new Budget(rs.getBigDecimal("PECMARGEMORC")));

        // contact and partner cannot be null here because they were just built, but their ids are
        // null when CODCONTATO or CODPARC is null, and those nulls reach buildRoles.
        this.setRoles(MeusDados.buildRoles(rs, this.contact.getContactId(), this.userId, this.partner.getPartnerId()));
    }

    /**
     * The domain answer of the login; roles go out by name.
     */
    public MyData toMyData() {
        // With no roles the domain gets an empty list, not null.
        List<String> roleNames = new ArrayList<>();
        if (roles != null) {
            for (RoleEnum role : roles) {
                // Names keep the order of the role list.
                roleNames.add(role.getRole());
            }
        }

        // The builder is keyed by userId, which is also set as a field, so the key and the id
        // match.
        return MyData.builder(userId)
                .setUserId(userId)
                .setName(name)
                .setEmail(email)
                .setActive(active)
                .setPasswordExpired(passwordExpired)
                .setContactsQuantity(contactsQuantity)
                .setPartner(partner == null ? null : partner.toPartner())
                .setContact(contact == null ? null : contact.toContact())
                .setShowBudget(showBudget)
                .setBudget(budget)
                .setRoles(roleNames)
                .build();
    }

    /**
     * Partner of the profile in use, with its address joined into one line.
     */
    public static class SkwPartner {
        /**
         * Key of toPartner and the partner code given to buildRoles.
         */
        private BigDecimal partnerId;
        private String name;
        private String companyName;
        private String document;
        private String email;
        /**
         * Holds the formatted phone after the ResultSet constructor, or the raw value when it is
         * null or empty.
         */
        private String phone;
        /**
         * Filled by buildAddress in the ResultSet constructor, so it is never null there, though
         * it can be only separators.
         */
        private String address;

        public SkwPartner() {
        }

        /**
         * The partner columns share the row with the user's, hence their own names such as
         * NOMEPARC and EMAILPARC; name, company name, document and e-mail are kept as read,
         * without trimming.
         */
        public SkwPartner(ResultSet rs) throws SQLException {
            this.setPartnerId(rs.getBigDecimal("CODPARC"));
            this.setName(rs.getString("NOMEPARC"));
            this.setCompanyName(rs.getString("RAZAOSOCIAL"));
            this.setDocument(rs.getString("CNPJ"));
            this.setEmail(rs.getString("EMAILPARC"));
            this.setPhone(rs.getString("TELEFONEPARC"));
            // Only a non-empty phone is formatted; a null or empty one is kept as read.
            if (!StringUtils.isEmpty(phone)) {
                this.setPhone(StringUtils.formataTelefone3(phone));
            }
            this.buildAddress(rs.getString("NOMEEND"), rs.getString("NUMEND"), rs.getString("COMPLEMENTO"), rs.getString("NOMEBAI"),
                    rs.getString("NOMECID"), rs.getString("UF"), rs.getString("CEP"));
        }

        /**
         * Joins the parts into one line, e.g. "Rua A, 10 Sala 2 Centro Cidade - SP 01000000"; an
         * empty number, complement or zip code is left out.
         */
        private void buildAddress(String addressName, String number, String complement, String districtName, String cityName, String uf, String zipCode) {
            StringBuilder builder = new StringBuilder();
            // The separators are always written, so an empty street, district, city or state
            // leaves its separator behind; with every part empty the result is a comma, four
            // spaces and a dash. The complement carries its own trailing space, so an empty
            // complement adds no space.
            builder.append(StringUtils.isEmpty(addressName) ? "" : addressName).append(", ")
                    .append(StringUtils.isEmpty(number) ? "" : number).append(" ")
                    .append(StringUtils.isEmpty(complement) ? "" : complement + " ")
                    .append(StringUtils.isEmpty(districtName) ? "" : districtName).append(" ")
                    .append(StringUtils.isEmpty(cityName) ? "" : cityName).append(" - ")
                    .append(StringUtils.isEmpty(uf) ? "" : uf).append(" ")
                    .append(StringUtils.isEmpty(zipCode) ? "" : zipCode);
            // trim removes only the outer spaces, such as the one left before an empty zip code.
            this.setAddress(builder.toString().trim());
        }

        /**
         * Keyed by partnerId, which is also set as a field.
         */
        public MyData.Partner toPartner() {
            return MyData.Partner.builder(partnerId)
                    .setPartnerId(partnerId)
                    .setName(name)
                    .setCompanyName(companyName)
                    .setDocument(document)
                    .setEmail(email)
                    .setPhone(phone)
                    .setAddress(address)
                    .build();
        }

        public BigDecimal getPartnerId() {
            return partnerId;
        }

        public void setPartnerId(BigDecimal partnerId) {
            this.partnerId = partnerId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCompanyName() {
            return companyName;
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }

        public String getDocument() {
            return document;
        }

        public void setDocument(String document) {
            this.document = document;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }
    }

    /**
     * Contact of the profile in use. On an update only email and phone are written back.
     */
    public static class SkwContact {
        private BigDecimal contactId;
        private String name;
        private String email;
        private String phone;

        public SkwContact() {
        }

        /**
         * Values are stored as read, without trimming, unlike the user's name and e-mail.
         */
        public SkwContact(ResultSet rs) throws SQLException {
            this.setContactId(rs.getBigDecimal("CODCONTATO"));
            this.setName(rs.getString("NOMECONTATO"));
            this.setEmail(rs.getString("EMAILCONTATO"));
            this.setPhone(rs.getString("TELEFONECONTATO"));
        }

        /**
         * Keyed by contactId, which is also set as a field.
         */
        public MyData.Contact toContact() {
            return MyData.Contact.builder(contactId)
                    .setContactId(contactId)
                    .setName(name)
                    .setEmail(email)
                    .setPhone(phone)
                    .build();
        }

        public BigDecimal getContactId() {
            return contactId;
        }

        public void setContactId(BigDecimal contactId) {
            this.contactId = contactId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }

    public BigDecimal getUserId() {
        return userId;
    }

    public void setUserId(BigDecimal userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Boolean getPasswordExpired() {
        return passwordExpired;
    }

    public void setPasswordExpired(Boolean passwordExpired) {
        this.passwordExpired = passwordExpired;
    }

    public Integer getContactsQuantity() {
        return contactsQuantity;
    }

    public void setContactsQuantity(Integer contactsQuantity) {
        this.contactsQuantity = contactsQuantity;
    }

    public SkwPartner getPartner() {
        return partner;
    }

    public void setPartner(SkwPartner partner) {
        this.partner = partner;
    }

    public SkwContact getContact() {
        return contact;
    }

    public void setContact(SkwContact contact) {
        this.contact = contact;
    }

    public Boolean getShowBudget() {
        return showBudget;
    }

    public void setShowBudget(Boolean showBudget) {
        this.showBudget = showBudget;
    }

    public Budget getBudget() {
        return budget;
    }

    public void setBudget(Budget budget) {
        this.budget = budget;
    }

    public List<RoleEnum> getRoles() {
        return roles;
    }

    public void setRoles(List<RoleEnum> roles) {
        this.roles = roles;
    }
}
