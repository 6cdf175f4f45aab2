package io.codetec.pec.domain.entity.neworder.products.grid;

import java.math.BigDecimal;
import java.util.List;

import lombok.Builder;

/**
 * Product grid: column and line dimension names and the columns with their lines.
 */
@Builder(builderMethodName = "", setterPrefix = "set")
public class GridControl {

    private BigDecimal id;

    private String columnDescription;

    private String lineDescription;

    /**
     * One entry per column; the lines belong to each column, not to the grid.
     */
    private List<GridColumn> dimensions;

    /**
     * Builder entry point; every grid is built starting from its id.
     */
    public static GridControlBuilder builder(BigDecimal id) {
        return new GridControlBuilder().setId(id);
    }
}
