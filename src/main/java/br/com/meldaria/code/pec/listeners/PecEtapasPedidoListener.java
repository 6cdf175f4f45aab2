/*
 * Validates order status stages and keeps in-memory status structures in line with the table.
 * Before a save, the REGRA clob must contain WHERE followed somewhere by the ${NUNOTA}
 * placeholder. A non-empty EPDFIXO may belong to only one stage. After an insert, update or
 * delete, StatusPedidoHelper's status list is rebuilt and LISTA_STATUS is set as the options of
 * the first dynamic field registered under LISTA_PEDIDO. Insert and delete also set the visibility
 * of the first entry in CamposPedidosInjector.LISTA_CAMPOS_PEDIDOS.
 */
package br.com.meldaria.code.pec.listeners;

import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.helper.StatusPedidoHelper;
import br.com.meldaria.code.pec.helper.injects.CamposInjectsHelper;
import br.com.meldaria.code.pec.injects.CamposPedidosInjector;
import br.com.meldaria.jape.event.ModifingFields;
import br.com.meldaria.jape.event.PersistenceEvent;
import br.com.meldaria.jape.event.PersistenceEventAdapter;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;
import br.com.meldaria.modelcore.MGEModelException;

import com.meldaria.util.StringUtils;

import java.math.BigDecimal;
import java.util.Collection;

public class PecEtapasPedidoListener extends PersistenceEventAdapter {
    private static final long serialVersionUID = 1L;

    @Override
    public void beforeInsert(PersistenceEvent event) throws Exception {
        DynamicVO statusVo = (DynamicVO) event.getVo();
        verificaRegra(statusVo.asClob("REGRA"));
        // The visibility is set before the fixed-status check, so it stays true even when that
        // check then rejects the insert.
        CamposPedidosInjector.LISTA_CAMPOS_PEDIDOS.get(0).getCampoDinamico().setExibir(true);
        verificaStatusFixo(statusVo.asBigDecimal("CODEPD"), statusVo.asString("EPDFIXO"));
    }

    @Override
    public void afterInsert(PersistenceEvent event) throws Exception {
        // The status list is rebuilt first, and LISTA_STATUS is read only afterwards for the
        // dropdown options.
        StatusPedidoHelper.listStatusKeyValue(true);
        CamposInjectsHelper.mapCamposDinamicosInject.get(OrigemConfigEnum.LISTA_PEDIDO.toString()).get(0).getCampoDinamico().setOpcoes(StatusPedidoHelper.LISTA_STATUS);
    }

    @Override
    public void beforeUpdate(PersistenceEvent event) throws Exception {
        DynamicVO statusVo = (DynamicVO) event.getVo();
        ModifingFields modifingFields = event.getModifingFields();

        verificaRegra(statusVo.asClob("REGRA"));

        // REGRA is checked on every update, but fixed-status uniqueness only when EPDFIXO itself
        // is being modified.
        if (modifingFields.isModifing("EPDFIXO")) {
            verificaStatusFixo(statusVo.asBigDecimal("CODEPD"), statusVo.asString("EPDFIXO"));
        }
    }

    @Override
    public void afterUpdate(PersistenceEvent event) throws Exception {
        StatusPedidoHelper.listStatusKeyValue(true);
        CamposInjectsHelper.mapCamposDinamicosInject.get(OrigemConfigEnum.LISTA_PEDIDO.toString()).get(0).getCampoDinamico().setOpcoes(StatusPedidoHelper.LISTA_STATUS);
    }

    @Override
    public void afterDelete(PersistenceEvent event) throws Exception {
        StatusPedidoHelper.listStatusKeyValue(true);
        CamposPedidosInjector.LISTA_CAMPOS_PEDIDOS.get(0).getCampoDinamico().setExibir(StatusPedidoHelper.exibir());
        CamposInjectsHelper.mapCamposDinamicosInject.get(OrigemConfigEnum.LISTA_PEDIDO.toString()).get(0).getCampoDinamico().setOpcoes(StatusPedidoHelper.LISTA_STATUS);
    }

    /**
     * Line breaks become spaces because "." in String.matches does not match line terminators by
     * default. Upper-casing lets "where" and "${nunota}" pass too. For example, "select 1 from
     * x\nwhere n = ${nunota}" becomes one line and matches.
     */
    private void verificaRegra(char[] regraClob) throws MGEModelException {
        if(regraClob == null) {
            throw new MGEModelException("Por favor defina a regra do status!");
        }
        String regra = new String(regraClob);
        regra = regra.replaceAll("\r", " ");
        regra = regra.replaceAll("\n", " ");
        if(StringUtils.isEmpty(regra)) {
            throw new MGEModelException("Por favor defina a regra do status!");
        }
        if(!regra.toUpperCase().matches(".*WHERE.*\\$\\{NUNOTA\\}.*")){
            throw new MGEModelException("Por favor defina na sua regra a variável ${NUNOTA}");
        }
    }

    /**
     * Same normalization, but the pattern has no trailing ".*", so ${NUNOTA} must end the rule: "…
     * WHERE N = ${NUNOTA}" passes, while "… ${NUNOTA} AND X = 1" fails.
     */
    private void verificaRegraData(char[] regraClob) throws MGEModelException {
        if(regraClob == null) {
            throw new MGEModelException("Por favor defina a regra de data do status!");
        }
        String regra = new String(regraClob);
        regra = regra.replaceAll("\r", " ");
        regra = regra.replaceAll("\n", " ");
        if(!regra.toUpperCase().matches(".*WHERE.*\\$\\{NUNOTA\\}")){
            throw new MGEModelException("Por favor defina na sua regra de data a variável ${NUNOTA}");
        }
    }

    /**
     * A null or empty EPDFIXO skips the check. Excluding the record's own CODEPD lets a stage be
     * saved again with its unchanged fixed value.
     */
    private void verificaStatusFixo(BigDecimal codEpd, String epdFixo) throws Exception {
        if (!StringUtils.isEmpty(epdFixo)) {
            JapeWrapper pecStatusDAO = JapeFactory.dao("PecEtapasPedido");
            Collection<DynamicVO> pecStatusVO = pecStatusDAO.find("CODEPD <> ? AND EPDFIXO = ?", new Object[]{codEpd, epdFixo});

            if (!pecStatusVO.isEmpty()) {
                throw new MGEModelException("Já existe um registro com Status fixo: " + epdFixo + ".");
            }
        }
    }
}
