/*
 * Describes a delivery address offered for a new order: its ids, city, district, street, number,
 * zip code, complement, uf, contact name and credit limit. It is created through builder(id), and
 * among its fields only creditLimit has a getter.
 */
package io.codetec.pec.domain.entity.neworder;

import java.math.BigDecimal;

import lombok.Builder;
import lombok.Getter;

/**
 * Delivery address offered for a new order.
 */
@Builder(builderMethodName = "", setterPrefix = "set")
public class Address {

    private BigDecimal id;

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

    private Long entId;

    private String contactName;

    @Getter
    private BigDecimal creditLimit;

    public static AddressBuilder builder(BigDecimal id) {
        return new AddressBuilder().setId(id);
    }
}
