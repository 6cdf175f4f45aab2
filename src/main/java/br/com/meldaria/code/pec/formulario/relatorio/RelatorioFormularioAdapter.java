/*
 * Reads report form fields and their choices from the PecConfiguracaoRelatorio instance, scoped by
 * origin, configuration and report number. getFormulario and getFormularioOculto both call
 * listarCampos and differ only in the EXIBIR value they ask for: visible or hidden. getOpcoes
 * calls opcoesCampo. That method finds the field's config row, runs that row's filter expression
 * against the foreign entity, and turns each record into a key-value pair. Both queries open a
 * JapeSession and a JDBC session and close them in a finally block.
 */
package br.com.meldaria.code.pec.formulario.relatorio;

import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.formulario.FormularioInterface;
import br.com.meldaria.code.pec.model.KeyValueObject;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.modelcore.metadata.DataDictionaryUtils;
import br.com.meldaria.modelcore.util.CRUDUtils;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;

public class RelatorioFormularioAdapter implements FormularioInterface{
    private static final String INSTANCIA = "PecConfiguracaoRelatorio";
    private BigDecimal codUsuario;
    private BigDecimal codParceiro;
    private BigDecimal codContato;
    /**
     * Its getChave() value is matched against the ORIGEM column in both queries.
     */
    private OrigemConfigEnum origem;
    /**
     * Report number; it scopes every query to the NURFE column together with the configuration
     * code.
     */
    private BigDecimal nuRfe;


    public RelatorioFormularioAdapter(BigDecimal codUsuario, BigDecimal codParceiro, BigDecimal codContato, OrigemConfigEnum origem, BigDecimal nuRfe) {
        this.codUsuario = codUsuario;
        this.codParceiro = codParceiro;
        this.codContato = codContato;
        this.origem = origem;
        this.nuRfe = nuRfe;
    }

    @Override
    public ArrayList<RelatorioFormulario> getFormulario(BigDecimal codConfiguracao) {
        ArrayList<RelatorioFormulario> camposFormularios = new ArrayList<>();
        try {
            // If listarCampos throws, it never returns, so the list keeps its empty start value
            // and the error is only printed.
            camposFormularios = this.listarCampos(codConfiguracao, nuRfe, origem,true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return camposFormularios;
    }

    @Override
    public ArrayList<KeyValueObject> getOpcoes(BigDecimal codConfiguracao, String entidade, String campo) {
        try{
            // Any failure, including a missing config row's lookups or a bad filter, yields an
            // empty list and nothing is printed.
            return this.opcoesCampo(origem,codConfiguracao, nuRfe, entidade,campo, codParceiro, codContato, codUsuario);
        }catch (Exception e){
            return new ArrayList<>();
        }
    }


    /**
     * Returns the fields whose EXIBIR is not 'S', for example fields kept off screen but still
     * part of the report setup.
     */
    public ArrayList<RelatorioFormulario> getFormularioOculto(BigDecimal codConfiguracao) {
        ArrayList<RelatorioFormulario> camposFormularios = new ArrayList<>();
        try {
            camposFormularios = this.listarCampos(codConfiguracao, nuRfe, origem,false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return camposFormularios;
    }

    /**
     * The query matches CODCFG to the codConfig argument. A null EXIBIR
     * counts as 'N', so unset fields are treated as hidden.
     */
    private ArrayList<RelatorioFormulario> listarCampos(BigDecimal codConfig, BigDecimal nuRfe, OrigemConfigEnum origem, Boolean exibir) throws Exception {
        JapeSession.SessionHandle hnd = null;
        JdbcWrapper jdbcWrapper = null;
        ArrayList<RelatorioFormulario> camposRelatorios = new ArrayList<>();
        try {
            // The session handle is opened before the JDBC session and closed after it in the
            // finally block, in reverse order.
            hnd = JapeSession.open();
            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
            jdbcWrapper = dwfFacade.getJdbcWrapper();
            jdbcWrapper.openSession();
            Collection<DynamicVO> camposRelatoriosVO = JapeFactory.dao(INSTANCIA)
                    .find(" ORIGEM " +
                                    " = (?) AND " +
                                    "CODCFG = (?) " +
                                    "AND NURFE = (?) " +
                                    "AND nullValue(EXIBIR,'N') = (?)",
                            new Object[]{
                                    origem.getChave(),
                                    codConfig,
                                    nuRfe,
                                    exibir ? "S" : "N"
                            });
            // A null result from find is handled as an empty collection, so the loop runs zero
            // times.
            camposRelatoriosVO = camposRelatoriosVO == null ? new ArrayList<>() : camposRelatoriosVO;
            for (DynamicVO campoRelatorioVO : camposRelatoriosVO) {
                camposRelatorios.add(new RelatorioFormulario(campoRelatorioVO));
            }
            return camposRelatorios;
        }
        finally {
            JdbcWrapper.closeSession(jdbcWrapper);
            JapeSession.close(hnd);
        }
    }

    private ArrayList<KeyValueObject> opcoesCampo(OrigemConfigEnum origem, BigDecimal codConfig, BigDecimal nuRfe, String entidade, String campo, BigDecimal codParceiro, BigDecimal codContato, BigDecimal codUsu) throws Exception {
        JapeSession.SessionHandle hnd = null;
        JdbcWrapper jdbcWrapper = null;
        ArrayList<KeyValueObject> camposOs = new ArrayList<>();
        try {
            hnd = JapeSession.open();
            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
            jdbcWrapper = dwfFacade.getJdbcWrapper();
            jdbcWrapper.openSession();
            Collection<DynamicVO> listaOpcoesCampoVO = JapeFactory.dao(INSTANCIA).find("CODCFG = (?) AND ENTIDADEESTRANG = (?) AND NOMECAMPO = (?) AND NURFE = (?) AND ORIGEM = (?)", new Object[]{
                    codConfig,
                    entidade,
                    campo,
                    nuRfe,
                    origem.getChave()
            });
            // No config row for this field means no options: an empty list is returned and the
            // sessions still close.
            if(listaOpcoesCampoVO == null || listaOpcoesCampoVO.isEmpty()) return camposOs;

            // Only the first matching row is used; any further duplicates are ignored.
            DynamicVO opcoesCampoVO = listaOpcoesCampoVO.iterator().next();
            // This entity name equals the entidade argument, since the query filtered on it.
            String entityName = opcoesCampoVO.asString("ENTIDADEESTRANG");
            // Metadata lookup for the entity in the PT_BR locale gives the primary key columns
            // (pk) and the presentation field used below.
            DataDictionaryUtils.InstanceInformationMetadata im = DataDictionaryUtils.getInstanceMetadata(entityName, "PT_BR", null, BigDecimal.ZERO);
            // Without a stored expression, the filter " 1 = 1 " matches every record of the
            // entity.
            String filtro = (opcoesCampoVO.asString("EXPRESSAOTABESTRANG") != null ? opcoesCampoVO.asString("EXPRESSAOTABESTRANG")
                            : " 1 = 1 ");
            // Each placeholder is replaced with the integer part of its code; for example, a
            // contact code of 12.7 becomes "12". All three codes must be non-null, since intValue
            // is called even when the placeholder is absent.
            filtro = filtro.replace("${CODCTT}", String.valueOf(codContato.intValue()));
            filtro = filtro.replace("${CODUSU}", String.valueOf(codUsu.intValue()));
            filtro = filtro.replace("${CODPARC}", String.valueOf(codParceiro.intValue()));
            CRUDUtils.Criteria finalCriteria = new CRUDUtils.Criteria();
            finalCriteria.appendExpression(filtro);
            // Runs the final filter as a find on the foreign entity. Its rows become the options,
            // in the order the query returns them.
            Collection<DynamicVO> entityDadosVO = JapeFactory.dao(entityName).find(finalCriteria.getExpression());
            for (DynamicVO entityDadoVO : entityDadosVO) {
                KeyValueObject keyObject = new KeyValueObject();
                StringBuilder key = new StringBuilder();
                // The key joins all primary key values in metadata order with "-"; for example,
                // values 10 and "A" give "10-A", and a single key 10 gives "10".
                for (String pk : im.pk) {
                    if (key.length() > 0) {
                        key.append("-");
                    }
                    key.append((Object) entityDadoVO.getProperty(pk));
                }
                keyObject.setKey((key).toString());
                // When getEmptyAsNull yields null for the presentation field name, the value is an
                // empty string; otherwise it is that property of the row.
                keyObject.setValue((StringUtils.getEmptyAsNull(im.presentationField) == null ? ""
                        : entityDadoVO.getProperty(im.presentationField)));
                camposOs.add(keyObject);
            }
            return camposOs;
        } finally {
            JdbcWrapper.closeSession(jdbcWrapper);
            JapeSession.close(hnd);
        }
    }
}
