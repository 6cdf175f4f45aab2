package br.com.meldaria.code.pec.adapter.custom.neworder.model;

import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomContext;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomModel;

import io.codetec.pec.domain.entity.neworder.Address;

import java.math.BigDecimal;

/**
 * Delivery address offered by a custom module for a new order. Only the id and the description
 * are set by the constructor; the other parts are optional and stay null unless their setters are
 * called.
 */
public class PecCustomAddress extends PecCustomModel {

    private BigDecimal deliveryAddressId;
    private String descriptionDeliveryAddress;

    private BigDecimal cityId;
    private String cityName;

    private BigDecimal districtId;
    private String districtName;

    private BigDecimal addressId;
    private String addressName;
    private String number;
    private String zipCode;

    private String complement;
    private BigDecimal ufId;
    private String uf;
    private String contactName;

    private BigDecimal creditLimit;
    private Long entId;

    public PecCustomAddress(PecCustomContext<PecCustomAddress> ctx, BigDecimal deliveryAddressId,
                            String descriptionDeliveryAddress) {
        super(ctx);
        this.deliveryAddressId = deliveryAddressId;
        this.descriptionDeliveryAddress = descriptionDeliveryAddress;
    }

    /**
     * Copies every part into the domain Address; deliveryAddressId is both the builder key and an
     * explicit field, as in the standard address.
     */
    public Address toAddress() {
        return Address.builder(deliveryAddressId)
                .setDeliveryAddressId(deliveryAddressId)
                .setDescriptionDeliveryAddress(descriptionDeliveryAddress)
                .setCityId(cityId)
                .setCityName(cityName)
                .setDistrictId(districtId)
                .setDistrictName(districtName)
                .setAddressId(addressId)
                .setAddressName(addressName)
                .setNumber(number)
                .setZipCode(zipCode)
                .setComplement(complement)
                .setUfId(ufId)
                .setUf(uf)
                .setEntId(entId)
                .setContactName(contactName)
                .setCreditLimit(creditLimit)
                .build();
    }

    public BigDecimal getDeliveryAddressId() {
        return deliveryAddressId;
    }

    public void setDeliveryAddressId(BigDecimal deliveryAddressId) {
        this.deliveryAddressId = deliveryAddressId;
    }

    public String getDescriptionDeliveryAddress() {
        return descriptionDeliveryAddress;
    }

    public void setDescriptionDeliveryAddress(String descriptionDeliveryAddress) {
        this.descriptionDeliveryAddress = descriptionDeliveryAddress;
    }

    public BigDecimal getCityId() {
        return cityId;
    }

    public void setCityId(BigDecimal cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public BigDecimal getDistrictId() {
        return districtId;
    }

    public void setDistrictId(BigDecimal districtId) {
        this.districtId = districtId;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public BigDecimal getAddressId() {
        return addressId;
    }

    public void setAddressId(BigDecimal addressId) {
        this.addressId = addressId;
    }

    public String getAddressName() {
        return addressName;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getComplement() {
        return complement;
    }

    public void setComplement(String complement) {
        this.complement = complement;
    }

    public BigDecimal getUfId() {
        return ufId;
    }

    public void setUfId(BigDecimal ufId) {
        this.ufId = ufId;
    }

    public String getUf() {
        return uf;
    }

    public void setUf(String uf) {
        this.uf = uf;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public BigDecimal getCreditLimit() {
        return creditLimit;
    }

    public void setCreditLimit(BigDecimal creditLimit) {
        this.creditLimit = creditLimit;
    }

    public Long getEntId() {
        return entId;
    }

    public void setEntId(Long entId) {
        this.entId = entId;
    }
}
