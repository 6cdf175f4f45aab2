/*
 * Builds the budget form for a configuration and loads the choices for option fields. The
 * constructor reads the budget settings once. getFormulario then returns an empty list unless a
 * budget exists, turns each field row from FormularioHelper into an OrcamentoFormulario, and calls
 * getOpcoes for option-type fields. getOpcoes passes the stored user, partner and contact codes
 * through to FormularioHelper, which applies them.
 */
package br.com.meldaria.code.pec.formulario;

import br.com.meldaria.code.pec.enums.OrigemFormularioEnum;
import br.com.meldaria.code.pec.helper.FormularioHelper;
import br.com.meldaria.code.pec.model.KeyValueObject;
import br.com.meldaria.code.pec.telas.NovoPedidoConfiguracao;
import br.com.meldaria.jape.vo.DynamicVO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;

public class OrcamentoFormularioAdapter implements FormularioInterface{
    private static final String INSTANCIA = "PecCamposFormularioPedido";
    private static final String ORIGEM = OrigemFormularioEnum.ORCAMENTO.toString();
    private BigDecimal codUsuario;
    private BigDecimal codParceiro;
    private BigDecimal codContato;
    /**
     * Read once in the constructor, so a later change to the budget setting is not seen by this
     * instance.
     */
    NovoPedidoConfiguracao.OrcamentoConfiguracao orcamentoConfiguracao;

    public OrcamentoFormularioAdapter(BigDecimal codUsuario, BigDecimal codParceiro, BigDecimal codContato) {
        this.codUsuario = codUsuario;
        this.codParceiro = codParceiro;
        this.codContato = codContato;
        NovoPedidoConfiguracao novoPedidoConfiguracao = new NovoPedidoConfiguracao();
        this.orcamentoConfiguracao = novoPedidoConfiguracao.getOrcamento();
    }

    @Override
    public ArrayList<OrcamentoFormulario> getFormulario(BigDecimal codConfiguracao) {
        ArrayList<OrcamentoFormulario> camposFormularios = new ArrayList<>();

        // Unboxes getExisteOrcamento(), so a null from it would throw here, outside the try block
        // below.
        if(!orcamentoConfiguracao.getExisteOrcamento()) return camposFormularios;

        try {
            final Collection<DynamicVO> camposFormularioVOs = FormularioHelper.getFormulario(codConfiguracao, INSTANCIA, ORIGEM);
            for (DynamicVO campoFormularioVO : camposFormularioVOs) {
                // The SOMAVALOR column is read along with the base columns of the row.
                final OrcamentoFormulario campoFormulario = new OrcamentoFormulario(campoFormularioVO);
                // "O": campo apresentado como lista de opções
                if("O".equals(campoFormulario.getTipoApres())){
                    campoFormulario.setOpcoes(getOpcoes(codConfiguracao, campoFormulario.getEntidadeEstrang(), campoFormulario.getNomeCampo()));
                }
                // Fields are added one at a time, so if an exception occurs midway the caller gets
                // the fields built before it.
                camposFormularios.add(campoFormulario);
            }
        } catch (Exception e) {
            // Exceptions are printed, not rethrown, so the caller cannot tell a failure apart from
            // a short or empty form.
            e.printStackTrace();
        }
        return camposFormularios;
    }

    @Override
    public ArrayList<KeyValueObject> getOpcoes(BigDecimal codConfiguracao, String entidade, String campo) {
        // INSTANCIA and ORIGEM fix the helper to the budget field table; the three stored codes
        // are passed on as given.
        return FormularioHelper.getOpcoes(INSTANCIA, ORIGEM, codConfiguracao, entidade, campo, codUsuario, codParceiro, codContato);
    }
}
