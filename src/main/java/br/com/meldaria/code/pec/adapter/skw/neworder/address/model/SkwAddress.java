/*
 * Holds one delivery address row and turns it into the domain Address. A row is loaded either from
 * a DynamicVO through fromDynamicVO or from the current row of a JDBC ResultSet through the
 * constructor. Both copy the same columns into the fields and then call buildDeliveryAddress,
 * which derives a one-line printable text from the loaded parts. toAddress then copies every
 * field, that text included, into an Address builder. The text is computed only at load time, so
 * changing a part through a setter afterwards leaves descriptionDeliveryAddress as it was until it
 * is set again.
 */
package br.com.meldaria.code.pec.adapter.skw.neworder.address.model;

import br.com.meldaria.code.pec.adapter.skw.commons.entities.PecEntity;
import br.com.meldaria.jape.vo.DynamicVO;

import com.meldaria.util.StringUtils;

import io.codetec.pec.domain.entity.neworder.Address;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SkwAddress implements PecEntity<SkwAddress> {

    private BigDecimal deliveryAddressId;
    /**
     * Derived text built by buildDeliveryAddress from the name, number, complement, district,
     * city, UF and zip code fields, not read from any column.
     */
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

    /**
     * Neither load path fills it, so it reaches toAddress only if setCreditLimit was called first.
     */
    private BigDecimal creditLimit;
    /**
     * Kept as Long while the source column is read as BigDecimal and narrowed with longValue,
     * which drops any fractional part.
     */
    private Long entId;


    public SkwAddress() {}


    @Override
    public DynamicVO toDynamicVO(DynamicVO vo) throws Exception {
        return null;
    }

    @Override
    public SkwAddress fromDynamicVO(DynamicVO addressVO) throws Exception {
        setDeliveryAddressId(addressVO.asBigDecimal("CODIGO"));

        setCityId(addressVO.asBigDecimal("CODCID"));
        setCityName(addressVO.asString("NOMECID"));

        setDistrictId(addressVO.asBigDecimal("CODBAI"));
        setDistrictName(addressVO.asString("NOMEBAI"));

        setAddressId(addressVO.asBigDecimal("CODEND"));
        setAddressName(addressVO.asString("NOMEEND"));

        setNumber(addressVO.asString("NUMEND"));
        setZipCode(addressVO.asString("CEP"));

        setComplement(addressVO.asString("COMPLEMENTO"));

        setUfId(addressVO.asBigDecimal("CODUF"));
        setUf(addressVO.asString("UF"));

        // CODENT must be present: longValue is called directly on the returned value, so a null
        // column raises NullPointerException before the description is built.
        setEntId(addressVO.asBigDecimal("CODENT").longValue());

        // Must stay after every setter above, since the description reads the fields they fill.
        buildDeliveryAddress();

        return this;
    }

    /**
     * Reads the row the ResultSet cursor currently points at, so the caller must already have
     * advanced it with next. Lookups are by column label, so the query must expose these exact
     * names, NOMECONTATO included.
     */
    public SkwAddress(ResultSet rs) throws SQLException {

        setDeliveryAddressId(rs.getBigDecimal("CODIGO"));

        setCityId(rs.getBigDecimal("CODCID"));
        setCityName(rs.getString("NOMECID"));

        setDistrictId(rs.getBigDecimal("CODBAI"));
        setDistrictName(rs.getString("NOMEBAI"));

        setAddressId(rs.getBigDecimal("CODEND"));
        setAddressName(rs.getString("NOMEEND"));

        setNumber(rs.getString("NUMEND"));
        setZipCode(rs.getString("CEP"));

        setComplement(rs.getString("COMPLEMENTO"));

        setUfId(rs.getBigDecimal("CODUF"));
        setUf(rs.getString("UF"));

        setContactName(rs.getString("NOMECONTATO"));
        setEntId(rs.getBigDecimal("CODENT").longValue());

        buildDeliveryAddress();

    }


    /**
     * For name Rua A, number 10, complement Apto 2, district Centro, city City, UF SP and zip
     * 16400000 the result is Rua A, 10 Apto 2 Centro City - SP 16400000. An empty number or zip is
     * dropped but its separators stay, and a null name, district, city or UF is appended by
     * StringBuilder as the text null.
     */
    private void buildDeliveryAddress() {
        StringBuilder address = new StringBuilder();

        address.append(getAddressName()).append(", ")
                .append(StringUtils.isEmpty(getNumber()) ? "" : getNumber()).append(" ")
                .append(StringUtils.isEmpty(getComplement()) ? " " : getComplement() + " ")
                .append(getDistrictName()).append(" ")
                .append(getCityName())
                .append(" - ").append(getUf())
                .append(" ").append(StringUtils.isEmpty(getZipCode()) ? "" : getZipCode())
        ;

        setDescriptionDeliveryAddress(address.toString());
    }


    public Address toAddress() {
        // deliveryAddressId is passed both as the builder argument and through
        // setDeliveryAddressId.
        Address address = Address.builder(deliveryAddressId)
                .setDeliveryAddressId(deliveryAddressId)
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
                .setDescriptionDeliveryAddress(descriptionDeliveryAddress)
                .setContactName(contactName)
                .setCreditLimit(creditLimit)
                .build();

        return address;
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
