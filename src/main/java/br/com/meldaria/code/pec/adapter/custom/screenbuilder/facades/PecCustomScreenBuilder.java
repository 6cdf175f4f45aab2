/*
 * Defines the base type that custom screen-builder modules extend, with four operations: a paged
 * data listing, a list of field options, a paged list of service-order items and a save of
 * submitted form data. Each method here only throws CustomDefaultResponseException. A subclass
 * therefore supplies behaviour just for the operations it overrides, and any other call ends in
 * that exception.
 */
package br.com.meldaria.code.pec.adapter.custom.screenbuilder.facades;

import br.com.meldaria.code.pec.adapter.custom.commons.model.PecCustomFieldOption;
import br.com.meldaria.code.pec.adapter.custom.exceptions.CustomDefaultResponseException;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomContext;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomListResponse;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomPageResponse;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomResponse;
import br.com.meldaria.code.pec.adapter.custom.screenbuilder.model.PecCustomData;
import br.com.meldaria.code.pec.adapter.custom.screenbuilder.model.PecCustomScreenBuilderSaveResponse;
import br.com.meldaria.code.pec.adapter.custom.serviceorder.model.PecCustomServiceOrderItem;

import io.codetec.pec.domain.entity.builderscreen.ScreenBuilderSave;

public abstract class PecCustomScreenBuilder {
  
  /**
   * Each operation takes a PecCustomContext typed to the model it returns, so the context's type
   * parameter matches the response's element type.
   */
  public PecCustomPageResponse<PecCustomData> listData(PecCustomContext<PecCustomData> ctx) throws Exception {
    throw new CustomDefaultResponseException();
  }
  
  public PecCustomListResponse<PecCustomFieldOption> listFieldOptions(PecCustomContext<PecCustomFieldOption> ctx) throws Exception {
    throw new CustomDefaultResponseException();
  }
  
  public PecCustomPageResponse<PecCustomServiceOrderItem> findServiceOrderItems(PecCustomContext<PecCustomServiceOrderItem> ctx) throws Exception {
    throw new CustomDefaultResponseException();
  }
  
  public PecCustomResponse<PecCustomScreenBuilderSaveResponse> save(PecCustomContext<PecCustomScreenBuilderSaveResponse> ctx, ScreenBuilderSave formData) throws Exception {
    throw new CustomDefaultResponseException();
  }

}
