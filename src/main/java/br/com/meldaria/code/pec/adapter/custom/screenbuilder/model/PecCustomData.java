/*
 * Holds one row of screen-builder data: the context goes to PecCustomModel and the identifier, of
 * any type, is kept as given.
 */
package br.com.meldaria.code.pec.adapter.custom.screenbuilder.model;

import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomContext;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomModel;

public class PecCustomData extends PecCustomModel {
  private Object id;
  
  public PecCustomData(PecCustomContext<PecCustomData> ctx, Object id) {
    super(ctx);
    this.id = id;
  }
  
  public Object getId() {
    return this.id;
  }

}
