/*
 * Abstract port used by ListCall and SaveCall to page through calls and create them.
 */
package io.codetec.pec.usecase.call.port;

import io.codetec.pec.domain.entity.call.Call;
import io.codetec.pec.domain.entity.search.SearchRequest;
import io.codetec.pec.domain.entity.shared.commons.PageResponse;
import io.codetec.pec.domain.entity.shared.commons.SuccessMessage;

/**
 * Port for listing and opening the partner's support calls.
 */
public abstract class CallRepository {

    /**
     * The same Call type serves both listed rows and new calls.
     */
    public abstract PageResponse<Call> listCall(SearchRequest searchRequest) throws Exception;

    /**
     * Result is a SuccessMessage from shared commons, not the created Call.
     */
    public abstract SuccessMessage saveCall(Call call) throws Exception;
}
