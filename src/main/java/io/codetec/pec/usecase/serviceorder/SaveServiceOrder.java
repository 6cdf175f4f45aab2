/*
 * Use case that submits a filled ServiceOrder through ServiceOrderRepository.save and returns its
 * ServiceOrderResponse. No validation or template lookup happens here, so the repository sees the
 * object exactly as received.
 */
package io.codetec.pec.usecase.serviceorder;

import io.codetec.pec.domain.entity.serviceorder.ServiceOrder;
import io.codetec.pec.domain.entity.serviceorder.ServiceOrderResponse;
import io.codetec.pec.usecase.serviceorder.port.ServiceOrderRepository;

public class SaveServiceOrder {

    private final ServiceOrderRepository repository;

    public SaveServiceOrder(ServiceOrderRepository repository) {
        this.repository = repository;
    }

    public ServiceOrderResponse save(ServiceOrder serviceOrder) throws Exception {
        return repository.save(serviceOrder);
    }
}
