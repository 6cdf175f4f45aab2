/*
 * Turns a product's two-dimension grid configuration into a GridControl whose cells each carry a
 * control key, price and stock. The constructor reads the product record and resolves location,
 * price and stock helpers; build() then picks the line and column dimensions, crosses every column
 * variation with every line variation, and keeps only cells with a nonzero price. While cells are
 * kept, the lowest and highest prices are tracked, and the instance is stored in the JapeSession
 * under the product id. getPrice() and existPriceDifference() only reflect those prices after
 * build() has run.
 */
package br.com.meldaria.code.pec.adapter.shared.neworder;

import br.com.meldaria.code.pec.adapter.shared.neworder.products.model.PecProductParameterInject;
import br.com.meldaria.code.pec.authentication.PecAuth;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.vo.DynamicVO;

import com.meldaria.util.BigDecimalUtil;

import io.codetec.pec.domain.entity.neworder.products.grid.GridColumn;
import io.codetec.pec.domain.entity.neworder.products.grid.GridControl;
import io.codetec.pec.domain.entity.neworder.products.grid.GridLine;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

public class PecGridControl {
    private static final Logger LOGGER = new LogUtils(PecGridControl.class).getLogger();

    private BigDecimal idGrid;
    private BigDecimal idProduct;

    private BigDecimal bestPrice;
    private BigDecimal ceilingPrice;
    private BigDecimal idLocation;
    private String stockType;

    private PecPrice pecPrice;
    private PecDefaultLocation pecDefaultLocation;
    private PecStock pecStock;

    private DynamicVO gridVO;
    private DynamicVO columnVO;
    private DynamicVO lineVO;

    private boolean priceDifference;
    private boolean showStock;

    /**
     * Reads the grid configuration, grid id, product id and the product group's VALEST stock type
     * from the product record. The location is resolved once here and reused for every cell's
     * price and stock lookup. ceilingPrice starts at zero so the first max() in
     * updatePriceDifference has a value to compare against.
     */
    public PecGridControl(DynamicVO productVO, PecProductParameterInject pecProductParameterInject) {
        this.gridVO = productVO.asDymamicVO("ConfiguracaoGradeProduto");
        this.ceilingPrice = BigDecimal.ZERO;
        this.idGrid = productVO.asBigDecimal("IDGRADE");
        this.idProduct = productVO.asBigDecimal("CODPROD");
        this.stockType = productVO.asDymamicVO("GrupoProduto").asString("VALEST");
        this.pecDefaultLocation = pecProductParameterInject.getPecDefaultLocation();
        this.idLocation = pecDefaultLocation.find(this.idProduct);
        this.pecPrice = pecProductParameterInject.getPecPrice();
        this.pecStock = new PecStock(productVO, pecDefaultLocation);
    }

    /**
     * Returns one price when no cell was kept (zero via getValueOrZero), when the ceiling is still
     * zero, or when best and ceiling match. Otherwise it returns the pair {best, ceiling} and
     * flags priceDifference, so existPriceDifference() only turns true after this call. Example:
     * kept prices 10, 8 and 12 give best 8 and ceiling 12, so the result is {8, 12}.
     */
    public Object getPrice() {
        if (this.bestPrice == null || BigDecimal.ZERO.compareTo(this.ceilingPrice) == 0 || this.bestPrice.compareTo(this.ceilingPrice) == 0) {
            return BigDecimalUtil.getValueOrZero(bestPrice);
        }
        this.priceDifference = true;
        return new Object[] {this.bestPrice, this.ceilingPrice};
    }

    public Boolean existPriceDifference() {
        return this.priceDifference;

    }

    public BigDecimal getBestPrice() {
        return this.bestPrice;
    }

    public BigDecimal getCeilingPrice() {
        return this.ceilingPrice;
    }

    public GridControl build() {
        return buildDimensions();
    }

    /**
     * A dimension with TIPO "L" becomes the line dimension and any other becomes the column
     * dimension; if several share a kind, the last one wins. Both must be found before
     * buildColumns runs, because it dereferences lineVO and columnVO.
     */
    private GridControl buildDimensions() {
        String columnDescription = "";
        String lineDescription = "";

        Collection<DynamicVO> dimensionsVOs = this.gridVO.asCollection("DimensaoGrade");
        for (DynamicVO dimensionVO : dimensionsVOs) {
            if ("L".equals(dimensionVO.asString("TIPO"))) {
                this.lineVO = dimensionVO;
                lineDescription = dimensionVO.asString("NOMEATB");
                continue;
            }
            this.columnVO = dimensionVO;
            columnDescription = dimensionVO.asString("NOMEATB");
        }

        // buildColumns() runs while the builder chain is evaluated, so bestPrice and ceilingPrice
        // are final before this instance is stored in the session below.
        GridControl gridControl = GridControl.builder(this.idGrid)
            .setColumnDescription(columnDescription)
            .setLineDescription(lineDescription)
            .setDimensions(buildColumns())
            .build();

        // Stores the whole instance, keyed by product id, so later calls in the same session can
        // read its prices; a later build for the same product replaces it.
        JapeSession.putProperty("pec.grid.control." + this.idProduct, this);
        return gridControl;
    }

    /**
     * Each column variation becomes a GridColumn whose options are its cells; a column whose cells
     * all get filtered out is left out of the result.
     */
    private List<GridColumn> buildColumns() {
        List<GridColumn> columns = new ArrayList<>();
        Collection<DynamicVO> columnsVOs = this.columnVO.asCollection("VariacaoDimensaoGrade");

        for (DynamicVO columnVO : columnsVOs) {
            List<GridLine> lines = buildLines(columnVO);
            if (lines.isEmpty()) {
                continue;
            }

            GridColumn column =  GridColumn.builder()
                .setAbbreviation(columnVO.asString("ABVVAR"))
                .setDescription(columnVO.asString("NOMVAR"))
                .setOptions(lines)
                .build();

            columns.add(column);
        }

        return columns;
    }

    /**
     * The field this.lineVO is the line dimension and the loop variable lineVO is one of its
     * variations; the same split holds for this.columnVO and the columnVO parameter. Price and
     * stock are looked up once per cell, and stock uses the partner of the current PecAuth
     * session.
     */
    private List<GridLine> buildLines(DynamicVO columnVO) {
        List<GridLine> lines = new ArrayList<>();
        Collection<DynamicVO> linesVOs = this.lineVO.asCollection("VariacaoDimensaoGrade");

        for (DynamicVO lineVO : linesVOs) {
            String control = buildLineControl(this.lineVO.asString("ABVATB"), lineVO.asString("ABVVAR"), this.columnVO.asString("ABVATB"), columnVO.asString("ABVVAR"));
            BigDecimal price = this.pecPrice.calculate(this.idProduct, control, this.idLocation);
            BigDecimal stock = this.pecStock.find(this.stockType, this.idProduct, PecAuth.getCurrent().getIdPartner(), this.idLocation, this.pecDefaultLocation.getUsePartnerDefaultLocation(), control);
            boolean existStock = !BigDecimalUtil.isNullOrZero(stock);

            GridLine line = GridLine.builder(control)
                .setAbbreviation(lineVO.asString("ABVVAR"))
                .setDescription(lineVO.asString("NOMVAR"))
                .setContainStock(existStock)
                .setPrice(price)
                .setStock(stock)
                .build();

            // Cells with a null or zero price are dropped before they can affect bestPrice or
            // ceilingPrice.
            if (BigDecimalUtil.isNullOrZero(price) || !existStock && this.showStock) {
                continue;
            }

            updatePriceDifference(price);
            lines.add(line);
        }

        return lines;
    }

    /**
     * Produces "lineAttr:lineVar/columnAttr:columnVar", e.g. "COR:AZ/TAM:M"; this string keys each
     * cell and is passed to the price and stock lookups.
     */
    private String buildLineControl(String lineAbr, String lineAbbreviation, String columnAbr, String columnoAbbreviation) {
        StringBuilder control = new StringBuilder(lineAbr);
        control.append(":")
            .append(lineAbbreviation)
            .append("/")
            .append(columnAbr)
            .append(":")
            .append(columnoAbbreviation);

        return control.toString();
    }

    /**
     * The first nonzero price seeds bestPrice, because taking min against a null or zero starting
     * value would never rise to a real price. Each later price lowers bestPrice or raises
     * ceilingPrice.
     */
    private void updatePriceDifference(BigDecimal price) {
        if (BigDecimalUtil.isNullOrZero(this.bestPrice)) {
            this.bestPrice = price;
        }

        this.bestPrice = BigDecimalUtil.min(this.bestPrice, price);
        this.ceilingPrice = BigDecimalUtil.max(this.ceilingPrice, price);
    }
}
