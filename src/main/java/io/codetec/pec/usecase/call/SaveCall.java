/*
 * Opens a support call by passing the Call to CallRepository and returning its SuccessMessage.
 */
package io.codetec.pec.usecase.call;

import io.codetec.pec.domain.entity.call.Call;
import io.codetec.pec.domain.entity.shared.commons.SuccessMessage;
import io.codetec.pec.usecase.call.port.CallRepository;

public class SaveCall {

    private final CallRepository repository;

    public SaveCall(CallRepository repository) {
        this.repository = repository;
    }

    /**
     * The Call goes to the repository unchecked; failures surface as thrown exceptions.
     */
    public SuccessMessage saveCall(Call call) throws Exception {
        return repository.saveCall(call);
    }
}
