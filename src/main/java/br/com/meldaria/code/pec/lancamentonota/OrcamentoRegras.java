/*
 * Extends the new-order rules to build a quote. The constructor loads the quote form definition
 * once, and every lookup scans that list. getValoresByRegras runs the parent rules on the shared
 * map, then marks the note as a quote, stores the partner's margin, and writes each request
 * orcamento value whose key names a form field, converted by that field's TipoApres.
 * getValorAdicional and getCamposValoresAdicionais both walk the form fields flagged SomaValor and
 * read their values from the request orcamento: the first sums them, the second lists them with
 * descriptions.
 */
package br.com.meldaria.code.pec.lancamentonota;

import br.com.meldaria.code.pec.formulario.OrcamentoFormulario;
import br.com.meldaria.code.pec.formulario.OrcamentoFormularioAdapter;
import br.com.meldaria.code.pec.model.KeyValueObject;
import br.com.meldaria.code.pec.model.LancarPedido;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class OrcamentoRegras extends NovoPedidoRegras {

    private static final Logger LOGGER = new LogUtils(OrcamentoRegras.class).getLogger();
    private List<OrcamentoFormulario> camposFormulario;

    public OrcamentoRegras(final BigDecimal codUsu, final BigDecimal codParc, final BigDecimal codCtt,
                           final LancarPedido lancarPedido, final BigDecimal nuNotaModelo) {

        super(codUsu, codParc, codCtt, lancarPedido, nuNotaModelo);
        OrcamentoFormularioAdapter orcamentoFormularioAdapter = new OrcamentoFormularioAdapter(codUsuario, codParceiro, codContato);
        // The form is requested with code one and cached for the life of this object.
        this.camposFormulario = orcamentoFormularioAdapter.getFormulario(BigDecimal.ONE);
    }

    @Override
    public Map<String, Object> getValoresByRegras() throws Exception {
        // The returned map is the same instance as campos, so the result is not kept.
        super.getValoresByRegras();

        this.campos.put("PECORC", "S");
        this.campos.put("PECMARGEM", getMargemContribuicaoParceiro(this.codParceiro));

        setValoresOrcamento();

        return this.campos;
    }

    public BigDecimal getValorAdicional() {
        BigDecimal valorAdicional = BigDecimal.ZERO;

        for (OrcamentoFormulario orcamentoFormulario : this.camposFormulario) {
            if(orcamentoFormulario.getSomaValor()) {
                Object valorFormulario = getValorFormulario(orcamentoFormulario.getNomeCampo());
                // A value for a summed field must be a Double, or the cast throws
                // ClassCastException. A missing value is skipped.
                Object valor = valorFormulario != null ? BigDecimal.valueOf(((Double) valorFormulario).doubleValue()) : null;
                if(valor != null) {
                    // Each value is converted to text and back through Double before it is added.
                    // For example, 2.5 and 1.25 sum to 3.75.
                    valorAdicional = valorAdicional.add(BigDecimal.valueOf(Double.valueOf(String.valueOf(valor))));
                }
            }
        }

        OrcamentoRegras.LOGGER.info(String.format("[ORCAMENTO][VALOR-SOMA-TOTAL-NOTA:%s]", valorAdicional.toString()));
        return valorAdicional;
    }

    public List<KeyValueObject> getCamposValoresAdicionais() {
        List<KeyValueObject> camposValoresAdicionais = new ArrayList<>();

        for (OrcamentoFormulario orcamentoFormulario : this.camposFormulario) {
            if(orcamentoFormulario.getSomaValor()) {
                Object valorFormulario = getValorFormulario(orcamentoFormulario.getNomeCampo());
                Object valor = valorFormulario != null ? BigDecimal.valueOf(((Double) valorFormulario).doubleValue()) : null;
                if(valor != null) {
                    camposValoresAdicionais.add(new KeyValueObject(orcamentoFormulario.getNomeCampo(), valor,
                            orcamentoFormulario.getDescricao(), null, null, null));
                }
            }
        }
        return camposValoresAdicionais;
    }

    public BigDecimal getMargemContribuicaoParceiro() {
        return getMargemContribuicaoParceiro(this.codParceiro);
    }

    /**
     * Opens its own Jape session and returns the partner's PECMARGEMORC. Any exception is printed
     * and gives zero, and the session is closed in finally.
     */
    public static BigDecimal getMargemContribuicaoParceiro(final BigDecimal codParceiro) {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();

            JapeWrapper parceiroDAO = JapeFactory.dao("Parceiro");
            DynamicVO parceiroVO = parceiroDAO.findByPK(new Object[] {codParceiro});

            return parceiroVO.asBigDecimalOrZero("PECMARGEMORC");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            JapeSession.close(hnd);
        }
        return BigDecimal.ZERO;
    }

    private void setValoresOrcamento() {
        if(lancarPedido.getOrcamento() != null) {
            for(KeyValueObject camposFormularioOrcamento : lancarPedido.getOrcamento()) {
                // A key that is not in the form has no field to fill and is skipped.
                OrcamentoFormulario campoFormulario = getCampoFormulario((String) camposFormularioOrcamento.getKey());
                if(campoFormulario != null)
                    this.campos.put(campoFormulario.getNomeCampo(), BancoUtils.buildValueByType(camposFormularioOrcamento.getValue(), campoFormulario.getTipoApres()));
            }
        }
    }

    /**
     * Returns the first form field whose name equals the key exactly, or null when none does.
     */
    private OrcamentoFormulario getCampoFormulario(final String key) {
        for(OrcamentoFormulario orcamentoFormulario : this.camposFormulario) {
            if(orcamentoFormulario.getNomeCampo().equals(key)) {
                return orcamentoFormulario;
            }
        }

        return null;
    }

    /**
     * Returns the value of the first orcamento entry whose key text equals the field name. It
     * returns null when the request has no orcamento list or no entry matches.
     */
    private Object getValorFormulario(final String key) {
        BigDecimal valor = BigDecimal.ZERO;

        if(lancarPedido.getOrcamento() == null) {
            return null;
        }

        for(KeyValueObject valorFormulario : lancarPedido.getOrcamento()) {
            if(valorFormulario.getKey().toString().equals( key)) {
                return valorFormulario.getValue();
            }
        }

        return null;
    }
}
