/*
 * Holds a category as an id, a description and a list of KeyValue entries, bound to a
 * PecCustomContext through the PecCustomModel parent, and turns them into one KeyValue whose
 * nested list carries the child entries.
 */
package br.com.meldaria.code.pec.adapter.custom.neworder.model;

import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomContext;
import br.com.meldaria.code.pec.adapter.custom.infrastructure.PecCustomModel;

import io.codetec.pec.domain.entity.shared.commons.KeyValue;

import java.math.BigDecimal;
import java.util.List;

public class PecCustomCategory extends PecCustomModel {

    private BigDecimal id;
    private String description;
    private List<KeyValue> list;

    public PecCustomCategory(PecCustomContext<PecCustomCategory> ctx, BigDecimal id, String description,
                             List<KeyValue> list) {
        super(ctx);
        this.id = id;
        this.description = description;
        this.list = list;
    }

    @Override
    public KeyValue buildAsKeyValue() {
        // The id is passed as the BigDecimal itself, unlike the string id built for negotiation
        // types, and the stored list reference is handed to the builder's list setter.
        KeyValue.KeyValueBuilder keyValueBuilder = KeyValue.builder(id, description);
        keyValueBuilder.list(list);
        return keyValueBuilder.build();
    }

    public BigDecimal getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public List<KeyValue> getList() {
        return list;
    }
}
