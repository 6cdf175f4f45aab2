/*
 * Wraps a domain ServiceOrder as the adapter's PecCustomServiceOrder by taking over its template
 * id, values and attachments.
 */
package br.com.meldaria.code.pec.adapter.custom.serviceorder.model;

import io.codetec.pec.domain.entity.serviceorder.ServiceOrder;

public class PecCustomServiceOrder extends ServiceOrder {
    public PecCustomServiceOrder(ServiceOrder serviceOrder) {
        this.idTemplate = serviceOrder.getIdTemplate();
        this.values = serviceOrder.getValues();
        this.attachments = serviceOrder.getAttachments();
    }
}
