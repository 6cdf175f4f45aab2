/*
 * Carries the result of a screen-builder save through PecCustomModel: the identifier of the saved
 * record, of any type, and an optional message. The two-argument constructor leaves the message
 * null, so getMessage then returns null.
 */
package br.com.meldaria.code.pec.adapter.custom.screenbuilder.model;

import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomContext;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomModel;

public class PecCustomScreenBuilderSaveResponse extends PecCustomModel {
  private Object id;
  private String message;
  
  public PecCustomScreenBuilderSaveResponse(PecCustomContext<PecCustomScreenBuilderSaveResponse> ctx, Object id) {
    super(ctx);
    this.id = id;
  }
  
  public PecCustomScreenBuilderSaveResponse(PecCustomContext<PecCustomScreenBuilderSaveResponse> ctx, Object id, String message) {
    super(ctx);
    this.id = id;
    this.message = message;
  }
  
  public Object getId() {
    return this.id;
  }
  
  public String getMessage() {
    return this.message;
  }

}
