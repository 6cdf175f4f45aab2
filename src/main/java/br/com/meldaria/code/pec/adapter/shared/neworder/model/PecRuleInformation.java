/*
 * Plain mutable holder for one untyped data value and a map of order data, both null until set; it
 * has no logic of its own.
 */
package br.com.meldaria.code.pec.adapter.shared.neworder.model;

import java.util.Map;

public class PecRuleInformation {

    private Object data;
    private Map<String, Object> orderData;

    public Object getData() {
        return data;
    }

    public Map<String, Object> getOrderData() {
        return orderData;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setOrderData(Map<String, Object> orderData) {
        this.orderData = orderData;
    }
}
