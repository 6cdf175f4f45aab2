/*
 * Looks up an invoice header by NUNOTA and answers two yes/no questions about it, each from a
 * single column. Each check fetches the record anew, and a missing record raises an exception
 * instead of returning false.
 */
package br.com.meldaria.code.pec.adapter.shared.invoie.helper;

import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.modelcore.MGEModelException;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

public class InvoiceHelper {

    /**
     * Shared precision for BigDecimal arithmetic: 64 significant digits, with ties at the last
     * digit rounded away from zero.
     */
    public static final MathContext MATH_CTX = new MathContext(64, RoundingMode.HALF_UP);

    /**
     * Only the exact string "L" counts; a null or any other STATUSNOTA value gives false.
     */
    public static boolean invoiceConfirmed(BigDecimal invoiceId) throws Exception {
        DynamicVO invoiceVO = findInvoice(invoiceId);
        String invoiceStatus = invoiceVO.asString("STATUSNOTA");

        if ("L".equals(invoiceStatus)) {
            return true;
        }

        return false;
    }

    public static boolean orderThroughPec(BigDecimal invoiceId) throws Exception {
        DynamicVO invoiceVO = findInvoice(invoiceId);
        String invoiceOrigin = invoiceVO.asString("PECORG");

        if ("P".equals(invoiceOrigin)) {
            return true;
        }

        return false;
    }

    /**
     * Throws MGEModelException when no CabecalhoNota row matches, so callers never receive null.
     */
    public static DynamicVO findInvoice(BigDecimal invoiceId) throws Exception {
        DynamicVO invoiceVO = JapeFactory.dao("CabecalhoNota").findOne("this.NUNOTA = (?)", new Object[]{invoiceId});
        if (invoiceVO == null) {
            throw new MGEModelException("Nota não encontrada.");
        }

        return invoiceVO;
    }

}
