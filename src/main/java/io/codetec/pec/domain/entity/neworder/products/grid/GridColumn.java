package io.codetec.pec.domain.entity.neworder.products.grid;

import java.util.List;

import lombok.Builder;

/**
 * One column variation of a product grid with its lines.
 */
@Builder(setterPrefix = "set")
public class GridColumn {

    private String abbreviation;

    private String description;

    /**
     * The lines of this column; each line carries its own control, price and stock.
     */
    private List<GridLine> options;
}
