/*
 * Builds the map of header field values for a new order note from a LancarPedido request, a
 * partner, a contact, a user and a model note. The constructor seeds the identity fields, and
 * getValoresByRegras then validates the model note and fills delivery, negotiation type, company,
 * operation type, cost center, nature, seller, observation and informative fields. Most of these
 * prefer a value sent in the request informativos and fall back to the partner record, the company
 * configuration or the model note. The same map instance is returned, so subclasses call super and
 * keep adding to it. codEmp and codVend are set as side effects and are read through getters after
 * getValoresByRegras.
 */
package br.com.meldaria.code.pec.lancamentonota;

import br.com.meldaria.code.pec.enums.StatusLiberacaoNotaEnum;
import br.com.meldaria.code.pec.helper.CamposLancamentoPedidoHelper;
import br.com.meldaria.code.pec.helper.ConfiguracaoEmpresaHelper;
import br.com.meldaria.code.pec.helper.FinanceiroHelper;
import br.com.meldaria.code.pec.helper.NotaHelper;
import br.com.meldaria.code.pec.helper.nota.LancarNotaHelper;
import br.com.meldaria.code.pec.model.KeyValueObject;
import br.com.meldaria.code.pec.model.LancarPedido;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;
import br.com.meldaria.modelcore.util.MGECoreParameter;

import com.meldaria.util.BigDecimalUtil;
import com.meldaria.util.StringUtils;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NovoPedidoRegras implements LancarNotaHelper.Regras{

    protected LancarPedido lancarPedido;
    protected BigDecimal nuNotaModelo;
    protected BigDecimal codUsuario;
    protected BigDecimal codParceiro;
    protected BigDecimal codContato;
    protected CamposLancamentoPedidoHelper camposLancamentoPedidoHelper;
    protected BigDecimal codEmp;
    protected BigDecimal codVend;

    /**
     * Field name to value map. It is filled by the constructor and by getValoresByRegras, and that
     * same instance is returned, so callers see any later puts.
     */
    protected Map<String, Object> campos;


    public NovoPedidoRegras(final BigDecimal codUsu, final BigDecimal codParc, final BigDecimal codCtt, final LancarPedido lancarPedido,
                            final BigDecimal nuNotaModelo) {
        this.codUsuario = codUsu;
        this.codParceiro = codParc;
        this.codContato = codCtt;
        this.lancarPedido = lancarPedido;
        this.nuNotaModelo = nuNotaModelo;
        this.campos = new HashMap<>();
        this.camposLancamentoPedidoHelper = new CamposLancamentoPedidoHelper(codParc, codCtt, codUsu);

        this.campos.put("CODPARC", this.codParceiro);
        this.campos.put("PECUSU", this.codUsuario);
        this.campos.put("PECPARC", this.codParceiro);
        this.campos.put("PECCTT", this.codContato);
        // Origin falls back to P when the request gives a null or empty origin.
        this.campos.put("PECORG", StringUtils.isEmpty(lancarPedido.getOrigem()) ? "P" : lancarPedido.getOrigem());
    }


    @Override
    public Map<String, Object> getValoresByRegras() throws Exception {
        // A null or zero model note is rejected before any lookup, because the negotiation type
        // and company fallbacks both read that note.
        if(this.nuNotaModelo == null
                || BigDecimal.ZERO.compareTo(this.nuNotaModelo) == 0) {
            throw new MGEModelException("Por favor informe o modelo da nota!");
        }

        DynamicVO parceiroVO = (DynamicVO)BancoUtils.findEntityVO("Parceiro", this.codParceiro);

        this.campos.put("PECSTATUSLIB", StatusLiberacaoNotaEnum.PENDENTE.getSigla());
        // Returns R for a null address or -1, and E for any other value. For example, 5 gives E
        // and -1 gives R.
        this.campos.put("PECRETLOC", validaRetirarNoLocal(lancarPedido.getCodEnderecoEntrega()));

        // Only a positive address sets contact fields. Null counts as zero here, so null, zero and
        // -1 all skip this block. The address is cut to its int value, so 7.9 becomes 7.
        if(BigDecimal.ZERO.compareTo(BigDecimalUtil.getValueOrZero(lancarPedido.getCodEnderecoEntrega())) < 0) {
            this.campos.put("CODCONTATO", BigDecimal.valueOf(lancarPedido.getCodEnderecoEntrega().intValue()));

            Boolean usaEndContato = Boolean.valueOf(MGECoreParameter.getParameterAsBoolean("mge.com.usa.endereco.entrega.contato"));
            Boolean exigeEndContato = Boolean.valueOf(parceiroVO.asBoolean("ENTREGAENDCONTATO"));
            Boolean exigeCon = Boolean.valueOf(parceiroVO.asBoolean("EXIGCONTATOENTCAB"));

            // The delivery contact is also filled only when the partner's EXIGCONTATOENTCAB flag
            // is set.
            if(exigeCon) {
                this.campos.put("CODCONTATOENTREGA", BigDecimal.valueOf(lancarPedido.getCodEnderecoEntrega().intValue()));
            }
        }

        // Must run before the check below. verificaTipoNegociacao returns either the request value
        // or a non-null fallback that may be zero.
        lancarPedido.setCodTipoVenda(verificaTipoNegociacao());

        if(lancarPedido.getCodTipoVenda() != null) {
            BigDecimal codTipVenda = BigDecimal.valueOf(lancarPedido.getCodTipoVenda().intValue());
            validarTipoVenda(this.codParceiro, codTipVenda);
            // A non-zero type is kept as it is; a zero type is replaced by the model note's
            // CODTIPVENDA, or stays zero when that is null.
            lancarPedido.setCodTipoVenda(verificaTipNegModeloNota(codTipVenda, this.nuNotaModelo));
            this.campos.put("CODTIPVENDA", lancarPedido.getCodTipoVenda());
            this.campos.put("DHTIPVENDA", findDataTipoNegociacao(lancarPedido.getCodTipoVenda()));
        }

        // The company is resolved first, because the configuration lookup and the operation type
        // both depend on it.
        BigDecimal codEmp = setEmpresa(parceiroVO);
        DynamicVO configuracaoEmpresaVO = ConfiguracaoEmpresaHelper.buscaConfiguracao(codEmp);
        setTOP(codEmp);
        setCR(configuracaoEmpresaVO);
        setNatureza(configuracaoEmpresaVO);
        setVendedor(parceiroVO);

        String obsModal = this.camposLancamentoPedidoHelper.getValorCampoAsString("OBSERVACAO", lancarPedido.getInformativos());

        // The observation is written only when the request text is non-empty. It is that text, a
        // newline, then the modal OBSERVACAO informativo or nothing; for example, "A" with no
        // modal value gives "A\n".
        if(!StringUtils.isEmpty(lancarPedido.getObservacao())) {
            this.campos.put("OBSERVACAO", lancarPedido.getObservacao() + "\n" + (obsModal != null ? obsModal : ""));
        }

        Map<String, DynamicVO> mapCamposInfo = this.camposLancamentoPedidoHelper.getMapCamposLancamentoPedido();
        // Informativos are written last, so one whose key matches an earlier entry replaces it. A
        // value is kept only when it is non-null and its key is a configured campo, and it is
        // converted by that campo's TIPCAMPO.
        if(lancarPedido.getInformativos() != null && mapCamposInfo != null) {
            for(KeyValueObject campo : lancarPedido.getInformativos()) {
                DynamicVO campoVO = mapCamposInfo.get(campo.getKey());
                if(campo.getValue() != null) {
                    if(campoVO != null) {
                        DynamicVO campoSkwVO = campoVO.asDymamicVO("Campo");
                        this.campos.put((String) campo.getKey(), BancoUtils.buildValueByType(campo.getValue(), campoSkwVO.asString("TIPCAMPO")));
                    }
                }
            }
        }

        return this.campos;
    }

    /**
     * Returns the given type when it is non-null and non-zero. Otherwise it returns the model
     * note's CODTIPVENDA, and zero when that is null or no model note is given.
     */
    private BigDecimal verificaTipNegModeloNota(final BigDecimal codTipVenda, final BigDecimal nuNotaModelo) throws Exception {
        if(codTipVenda != null && codTipVenda.compareTo(BigDecimal.ZERO) != 0) {
            return codTipVenda;
        }

        if(nuNotaModelo != null) {
            DynamicVO modeloNotaVO = (DynamicVO)BancoUtils.findEntityVO("CabecalhoNota", nuNotaModelo);
            return modeloNotaVO.asBigDecimal("CODTIPVENDA") != null ? modeloNotaVO.asBigDecimal("CODTIPVENDA") : BigDecimal.ZERO;
        }
        return BigDecimal.ZERO;
    }

    /**
     * Null until getValoresByRegras has run setEmpresa.
     */
    public BigDecimal getCodEmp() {
        return this.codEmp;
    }

    /**
     * Resolution order is the request type, then the model note's CODTIPVENDA, then the key of the
     * first entry in the partner's negotiation type list. Any exception is printed and swallowed,
     * and the method falls through to zero.
     */
    private BigDecimal verificaTipoNegociacao() {

        if(lancarPedido.getCodTipoVenda() != null) {
            return lancarPedido.getCodTipoVenda();
        } else {

            FinanceiroHelper financeiroHelper = new FinanceiroHelper();

            try {
                DynamicVO modeloNotaVO = (DynamicVO)BancoUtils.findEntityVO("CabecalhoNota", nuNotaModelo);

                if(modeloNotaVO.asBigDecimal("CODTIPVENDA") != null) {
                    return modeloNotaVO.asBigDecimal("CODTIPVENDA");
                } else {
                    List<KeyValueObject> listaTiposNegociacao = financeiroHelper.listarTiposNegociacao(codParceiro);
                    if(listaTiposNegociacao != null && listaTiposNegociacao.size() > 0) {
                        return new BigDecimal(listaTiposNegociacao.get(0).getKey().toString());
                    }
                }
            }
            catch (Exception e) {
                System.out.println("[PEC][TIPO_NEG][Tipo de negociação não encontrada]");
                e.printStackTrace();
            }

            return BigDecimal.ZERO;
        }

    }

    /**
     * Priority is the CODEMP informativo, then the partner's CODEMPPREF, then the model note's
     * company. The result is stored in the field and in the map even when it is null.
     */
    private BigDecimal setEmpresa(final DynamicVO parceiroVO) throws Exception {
        BigDecimal codEmp = this.camposLancamentoPedidoHelper.getValorCampoAsBigDecimal("CODEMP", this.lancarPedido.getInformativos());

        if(parceiroVO.asBigDecimal("CODEMPPREF") != null && codEmp == null) {
            codEmp = parceiroVO.asBigDecimal("CODEMPPREF");
        } else if(codEmp == null) {
            codEmp = NotaHelper.findEmpresaModeloNota(this.nuNotaModelo);
        }

        this.codEmp = codEmp;
        this.campos.put("CODEMP", codEmp);

        return codEmp;
    }

    /**
     * Uses the CODTIPOPER informativo, or else the company's configured operation type when a
     * company is known. The key is left out of the map when both are null.
     */
    private void setTOP(final BigDecimal codEmp) throws Exception {
        BigDecimal codTipOper = this.camposLancamentoPedidoHelper.getValorCampoAsBigDecimal("CODTIPOPER", this.lancarPedido.getInformativos());

        if(codEmp != null && codTipOper == null) {
            codTipOper = ConfiguracaoEmpresaHelper.buscaTop(codEmp);
        }
        if(codTipOper != null) {
            this.campos.put("CODTIPOPER", codTipOper);
        }
    }

    /**
     * Uses the CODCENCUS informativo, or else the company configuration's cost center. The key is
     * left out when neither is present.
     */
    private void setCR(final DynamicVO configuracaoEmpresaVO) throws Exception {
        BigDecimal cr = this.camposLancamentoPedidoHelper.getValorCampoAsBigDecimal("CODCENCUS", this.lancarPedido.getInformativos());

        if(configuracaoEmpresaVO != null && configuracaoEmpresaVO.asBigDecimal("CODCENCUS") != null && cr == null) {
            cr = configuracaoEmpresaVO.asBigDecimal("CODCENCUS");
        }
        if(cr != null) {
            this.campos.put("CODCENCUS", cr);
        }
    }

    /**
     * Uses the CODNAT informativo, or else the company configuration's nature. The key is left out
     * when neither is present.
     */
    private void setNatureza(final DynamicVO configuracaoEmpresaVO) throws Exception {
        BigDecimal codNat = this.camposLancamentoPedidoHelper.getValorCampoAsBigDecimal("CODNAT", this.lancarPedido.getInformativos());

        if(configuracaoEmpresaVO != null && configuracaoEmpresaVO.asBigDecimal("CODNAT") != null && codNat == null) {
            codNat = configuracaoEmpresaVO.asBigDecimal("CODNAT");
        }
        if(codNat != null) {
            this.campos.put("CODNAT", codNat);
        }
    }

    /**
     * Uses the CODVEND informativo, or else the partner's CODVEND with zero as the default. The
     * field is assigned even when the result is null, so getCodVend reflects the last call.
     */
    private void setVendedor(final DynamicVO parceiroVO) throws Exception {
        BigDecimal codVend = this.camposLancamentoPedidoHelper.getValorCampoAsBigDecimal("CODVEND", this.lancarPedido.getInformativos());

        if(parceiroVO != null && codVend == null) {
            codVend = parceiroVO.asBigDecimalOrZero("CODVEND");
        }
        if(codVend != null) {
            this.campos.put("CODVEND", codVend);
        }

        this.codVend = codVend;
    }

    /**
     * Reloads the partner. When its PECNEGPAD flag is set, it requires FinanceiroHelper to return
     * an exit suggestion with a non-zero key; otherwise it throws a model exception that stops
     * getValoresByRegras.
     */
    private void validarTipoVenda(final BigDecimal codParc, final BigDecimal codTipVenda) throws Exception {

        DynamicVO parceiroVO = (DynamicVO) BancoUtils.findEntityVO("Parceiro", codParc);
        boolean parceiroUsaTipoNegociacaoPadrao = (boolean) parceiroVO.asBoolean("PECNEGPAD");
        if(parceiroUsaTipoNegociacaoPadrao) {
            KeyValueObject tipoNegociacaoPadrao = FinanceiroHelper.buscarSugestaoSaida(codParc);
            if(tipoNegociacaoPadrao == null || BigDecimal.ZERO.compareTo((BigDecimal) tipoNegociacaoPadrao.getKey()) == 0) {
                throw new MGEModelException("Campo \"Sugestão saída\" localizada na aba \"Tipo de Negociação\" do cadastro do parceiro não configurado!.");
            }
        }
    }

    /**
     * Returns the latest DHALTER of the negotiation type, or null when the query yields no row.
     * The JDBC session is closed in finally whether the query succeeds or throws.
     */
    private Timestamp findDataTipoNegociacao(final BigDecimal codTipoVenda) throws Exception {
        JdbcWrapper jdbc = null;
        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            NativeSql sql = new NativeSql(jdbc);
            sql.appendSql("SELECT MAX(DHALTER) FROM TGFTPV WHERE CODTIPVENDA = :CODTIPVENDA ");
            sql.setNamedParameter("CODTIPVENDA", codTipoVenda);
            ResultSet rs = sql.executeQuery();
            if(!rs.next()) return null;
            return rs.getTimestamp(1);

        } finally {
            JdbcWrapper.closeSession(jdbc);
        }
    }

    public BigDecimal getCodVend() {
        return codVend;
    }

    /**
     * Maps an address code to the delivery mode stored in PECRETLOC.
     */
    private static String validaRetirarNoLocal(final BigDecimal codEndereco) {
        if(codEndereco != null && codEndereco.compareTo(BigDecimal.valueOf(-1L)) != 0) {
            return "E";
        }
        return "R";
    }
}
