/*
 * Loads an order header record into flat fields and turns it into an EditShoppingCart that the
 * edit screen starts from. fromDynamicVO must run first, because it fills every field that
 * toEditShoppingCart and the getters read. It also keeps the record itself, so the item and filter
 * lists can be queried from it later. EditOrderHelper.buildAddress reads the pick-up flag, address
 * id, partner record, user and contact through the getters to choose which address to build.
 */
package br.com.meldaria.code.pec.adapter.skw.editorder;

import br.com.meldaria.code.pec.adapter.skw.commons.entities.PecEntity;
import br.com.meldaria.code.pec.adapter.skw.editorder.helper.EditOrderHelper;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.util.MGECoreParameter;

import com.meldaria.util.StringUtils;

import io.codetec.pec.domain.entity.editorder.EditShoppingCart;
import io.codetec.pec.domain.entity.neworder.Address;
import io.codetec.pec.domain.entity.search.DynamicResponse;
import io.codetec.pec.domain.entity.shared.commons.KeyValue;

import java.math.BigDecimal;
import java.util.ArrayList;

public class SkwEditOrder implements PecEntity<SkwEditOrder> {

    private BigDecimal id;
    private boolean isPickUp;
    private boolean useContactAddressParameter;
    private boolean useContactAddress;
    private BigDecimal idAddress;
    private String note;
    private BigDecimal idPaymentMethod;
    private String paymentMethodDescription;
    /**
     * Related "Parceiro" record of the order; supplies the partner's own address fields and the
     * PECEND flag.
     */
    private DynamicVO partnerVO;
    private BigDecimal idUser;
    private BigDecimal idContact;
    /**
     * The whole header record, kept so buildItens and buildFilters can run their queries from it.
     */
    private DynamicVO orderVO;

    @Override
    public DynamicVO toDynamicVO(DynamicVO entity) throws Exception {
        return null;
    }

    @Override
    public SkwEditOrder fromDynamicVO(DynamicVO entity) throws Exception {
        this.orderVO = entity;
        this.id = entity.asBigDecimal("NUNOTA");
        this.idUser = entity.asBigDecimal("PECUSU");
        this.idContact = entity.asBigDecimal("PECCTT");
        // Comes from a system parameter rather than from the record, so it is read again on every
        // load; here it is only exposed through its getter.
        this.useContactAddressParameter = MGECoreParameter.getParameterAsBoolean("mge.com.usa.endereco.entrega.contato");
        this.partnerVO = entity.asDymamicVO("Parceiro");
        this.useContactAddress = partnerVO.asBoolean("PECEND");
        // Pick-up holds only when PECRETLOC is exactly "R"; an empty value or any other code means
        // delivery.
        this.isPickUp = !StringUtils.isEmpty(entity.asString("PECRETLOC")) && "R".equals(entity.asString("PECRETLOC"));
        // Pick-up stores -1, so the id is never null or zero. Otherwise CODCONTATO is used, and
        // buildAddress treats null or zero as "use the partner's own address". For example,
        // PECRETLOC "R" gives -1, while PECRETLOC "E" with CODCONTATO 0 gives the partner address.
        this.idAddress = this.isPickUp ? BigDecimal.ONE.negate() : entity.asBigDecimal("CODCONTATO");
        this.note = entity.asString("OBSERVACAO");
        DynamicVO paymentMethodVO = entity.asDymamicVO("TipoNegociacao");
        // The id is read from the header's CODTIPVENDA, while the description comes from the
        // related TipoNegociacao record.
        this.idPaymentMethod = entity.asBigDecimal("CODTIPVENDA");
        this.paymentMethodDescription = paymentMethodVO.asString("DESCRTIPVENDA");
        return this;
    }

    /**
     * Each call runs the item search and the filter listing again, so each call queries the
     * database.
     */
    public EditShoppingCart toEditShoppingCart() {
        return EditShoppingCart.builder(this.id)
                .setNote(this.note)
                .setPaymentMethod(buildPaymentMethod())
                .setAddress(buildAddress())
                .setItems(buildItens())
                .setFilters(buildFilters())
                .build();
    }

    private KeyValue buildPaymentMethod() {
        // Requires CODTIPVENDA to be set, because the id is turned into the key with toString.
        return KeyValue.builder(this.idPaymentMethod.toString(), this.paymentMethodDescription).build();
    }

    private Address buildAddress() {
        return EditOrderHelper.buildAddress(this);
    }

    private ArrayList<DynamicResponse> buildItens() {
        return EditOrderHelper.listItens(this.orderVO);
    }

    private ArrayList<KeyValue> buildFilters() {
        return EditOrderHelper.listFilters(this.orderVO);
    }

    public BigDecimal getId() {
        return id;
    }

    public boolean isPickUp() {
        return isPickUp;
    }

    public boolean isUseContactAddressParameter() {
        return useContactAddressParameter;
    }

    public boolean isUseContactAddress() {
        return useContactAddress;
    }

    public BigDecimal getIdAddress() {
        return idAddress;
    }

    public String getNote() {
        return note;
    }

    public BigDecimal getIdPaymentMethod() {
        return idPaymentMethod;
    }

    public String getPaymentMethodDescription() {
        return paymentMethodDescription;
    }

    public DynamicVO getPartnerVO() {
        return partnerVO;
    }

    public BigDecimal getIdUser() {
        return idUser;
    }

    public BigDecimal getIdContact() {
        return idContact;
    }

}
