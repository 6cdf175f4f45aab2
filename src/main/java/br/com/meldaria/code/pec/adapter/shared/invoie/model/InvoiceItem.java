/*
 * Mutable holder for one line of an order. fromCartItem copies the cart fields, and other code
 * fills the remaining fields through setters: location, company, discount, product record and the
 * free-form data map. No field is validated, and fromCartItem overwrites only the six values it
 * reads, leaving the others as they were.
 */
package br.com.meldaria.code.pec.adapter.shared.invoie.model;

import br.com.meldaria.jape.vo.DynamicVO;

import io.codetec.pec.domain.entity.neworder.CartItem;
import io.codetec.pec.domain.entity.neworder.Variation;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvoiceItem {

    private BigDecimal id;
    private BigDecimal quantity;
    private String unity;
    private String control;
    private BigDecimal price;
    private BigDecimal location;
    private BigDecimal idCompany;
    private BigDecimal discount;

    /**
     * Product record kept with the line; it stays null until setProductVO is called.
     */
    private DynamicVO productVO;
    private List<Variation> variations;

    /**
     * Extra values keyed by name. The map starts as an empty HashMap, but setData replaces it,
     * including with null, so getData can then return null.
     */
    private Map<String, Object> data = new HashMap<>();

    /**
     * Takes id, quantity, unity, control, price and variations from the cart item; the variations
     * reference is stored as getVariations returns it.
     */
    public void fromCartItem(CartItem cartItem) {
        this.id = cartItem.getId();
        this.quantity = cartItem.getQuantity();
        this.unity = cartItem.getUnity();
        this.control = cartItem.getControl();
        this.price = cartItem.getPrice();
        this.variations = cartItem.getVariations();
    }

    public BigDecimal getId() {
        return id;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public String getUnity() {
        return unity;
    }

    public String getControl() {
        return control;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public List<Variation> getVariations() {
        return variations;
    }

    public void setId(BigDecimal id) {
        this.id = id;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public void setUnity(String unity) {
        this.unity = unity;
    }

    public void setControl(String control) {
        this.control = control;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public void setVariations(List<Variation> variations) {
        this.variations = variations;
    }

    public BigDecimal getLocation() {
        return location;
    }

    public void setLocation(BigDecimal location) {
        this.location = location;
    }

    public DynamicVO getProductVO() {
        return productVO;
    }

    public void setProductVO(DynamicVO productVO) {
        this.productVO = productVO;
    }

    public BigDecimal getIdCompany() {
        return idCompany;
    }

    public void setIdCompany(BigDecimal idCompany) {
        this.idCompany = idCompany;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public Map<String, Object> getData() {
        return data;
    }

    /**
     * Replaces the whole map, so callers that kept the previous map from getData go on writing to
     * the old one.
     */
    public void setData(Map<String, Object> data) {
        this.data = data;
    }
}
