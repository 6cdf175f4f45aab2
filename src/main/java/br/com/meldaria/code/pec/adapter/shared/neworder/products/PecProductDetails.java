/*
 * Turns a product record into a ProductDetailInject. build reads most fields straight from the
 * wrapped DynamicVO and from its nested product-group record. The alternative images come from one
 * database query keyed by the product's CODPROD. The record is captured at construction, and every
 * builder step reads from it.
 */
package br.com.meldaria.code.pec.adapter.shared.neworder.products;

import br.com.meldaria.code.pec.adapter.shared.neworder.products.enums.StockControlTypeEnum;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.JdbcUtils;

import io.codetec.pec.domain.entity.neworder.products.ProductDetailInject;
import io.codetec.pec.domain.entity.shared.commons.KeyValue;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class PecProductDetails {

    private DynamicVO productVO;
    /**
     * Product code read once in the constructor; it is the only parameter of the image query.
     */
    private BigDecimal id;

    public PecProductDetails(DynamicVO productVO) {
        this.productVO = productVO;
        this.id = productVO.asBigDecimal("CODPROD");
    }

    public ProductDetailInject build() {
        return ProductDetailInject.builder()
                .setAlternativeImages(buildAlternativeImages())
                .setCategory(buildCategory())
                .setSpecifications(buildSpecifications())
                .setStockControlType(buildStockControlType())
                .setAddDecimalPlaces(addDecimalPlaces())
                .setNumberDecimalPlaces(getDecimalPlaces())
                .setUnitType(getUnitType())
                .build();
    }

    /**
     * Each TGFIMAL row for this product becomes one KeyValue, with NUIMG as key and NOMEARQ as
     * file name, and a product with no rows yields an empty list. Any failure is printed and the
     * rows read so far are returned, so the details still build without images.
     */
    private List<KeyValue> buildAlternativeImages() {
        List<KeyValue> alternativeImages = new ArrayList<>();
        JdbcWrapper jdbc = null;
        NativeSql sql = null;
        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);
            sql.appendSql("SELECT NUIMG, NOMEARQ FROM TGFIMAL WHERE CODPROD = :CODPROD");
            sql.setNamedParameter("CODPROD", id);
            ResultSet rs = sql.executeQuery();
            while (rs.next()) {
                alternativeImages.add(KeyValue.builder(
                    rs.getBigDecimal("NUIMG"),
                    rs.getString("NOMEARQ")
                )
                .build());
            }
            JdbcUtils.closeResultSet(rs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike, releasing the statement before the session it was
            // opened on.
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }
        return alternativeImages;
    }

    private String buildCategory() {
        DynamicVO categoryVO = productVO.asDymamicVO("GrupoProduto");
        String category = "";
        try {
            // Falls back to an empty string when the product has no group record or when reading
            // the description throws.
            category = (categoryVO != null) ? categoryVO.asString("DESCRGRUPOPROD") : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return category;
    }

    private String buildSpecifications() {
        return productVO.asString("LINKFICHATEC");
    }

    /**
     * Unknown or missing TIPCONTEST codes map to SEM_CONTROLE, and the enum's name is sent rather
     * than its one-letter code, e.g. "L" becomes "LOTE".
     */
    private String buildStockControlType() {
        return StockControlTypeEnum.getBySigla(productVO.asString("TIPCONTEST")).toString();
    }

    /**
     * True for any positive DECQTD, and a missing value reads as zero: DECQTD 2 gives true with
     * two places, while null gives false with zero places.
     */
    private boolean addDecimalPlaces() {
        return (productVO.asBigDecimalOrZero("DECQTD").floatValue() > 0);
    }

    private BigDecimal getDecimalPlaces() {
        return productVO.asBigDecimalOrZero("DECQTD");
    }

    private String getUnitType() {
        return productVO.asString("CODVOL");
    }
}
