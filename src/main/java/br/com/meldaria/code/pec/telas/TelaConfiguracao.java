/*
 * Assembles a screen configuration for one origin. The constructor loads a configuration record
 * from the entity named by instanciaConfiguracao. build() then combines the dynamic fields,
 * placeholder, details and advanced filters into a ConfiguracaoTela. Fields come from
 * CamposDinamicosHelper, with injected fields appended, and filters are read from PecFiltros by
 * the origin key. Subclasses may override getDetalhes and getFormulario, which return empty
 * collections here. Lookup failures are caught, so callers get empty lists or null instead of
 * exceptions.
 */
package br.com.meldaria.code.pec.telas;

import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.formulario.CamposFormulario;
import br.com.meldaria.code.pec.helper.CamposDinamicosHelper;
import br.com.meldaria.code.pec.helper.injects.CamposInjectsHelper;
import br.com.meldaria.code.pec.model.CampoDinamico;
import br.com.meldaria.code.pec.model.CampoDinamicoInject;
import br.com.meldaria.code.pec.model.ConfiguracaoTela;
import br.com.meldaria.code.pec.model.FiltroAvancado;
import br.com.meldaria.code.pec.model.ModuloJava;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.util.FinderWrapper;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TelaConfiguracao {

    protected OrigemConfigEnum origem;
    protected String instanciaConfiguracao;
    protected DynamicVO configuracaoVO;
    private Boolean somenteFiltrosEOpcoes;
    private BigDecimal codConfig;

    public TelaConfiguracao(OrigemConfigEnum origem, String instanciaConfiguracao) {
        this.origem = origem;
        this.instanciaConfiguracao = instanciaConfiguracao;
        // The database lookup runs during construction and reads instanciaConfiguracao, so that
        // field must be assigned before this call.
        this.configuracaoVO = this.getConfiguracao();
        this.somenteFiltrosEOpcoes = false;
        // Without an explicit code, configuration 1 is used for the field lookup.
        this.codConfig = BigDecimal.ONE;
    }

    public TelaConfiguracao(OrigemConfigEnum origem, String instanciaConfiguracao, BigDecimal codConfig) {
        this.origem = origem;
        this.instanciaConfiguracao = instanciaConfiguracao;
        this.configuracaoVO = this.getConfiguracao();
        this.somenteFiltrosEOpcoes = false;
        this.codConfig = codConfig;
    }


    /**
     * Helper fields come first, then any injected fields registered under origem.toString(); if
     * the helper throws, the initial empty list is returned.
     */
    public List<CampoDinamico> getCampos() {
        List<CampoDinamico> campos = new ArrayList<>();
        CamposDinamicosHelper camposDinamicosHelper = new CamposDinamicosHelper(this.origem, new ArrayList<>(Arrays.asList(this.origem.getNomePk())), this.codConfig);
        try {
            // The flag set through setListaSomenteFiltrosOpcoes only takes effect if it is set
            // before this runs, typically before build().
            campos = this.somenteFiltrosEOpcoes ? camposDinamicosHelper.getCamposiFiltrosAndOpcoes() : camposDinamicosHelper.getCampos();
            List<CampoDinamicoInject> campoDinamicoInjects = CamposInjectsHelper.mapCamposDinamicosInject.get(this.origem.toString());
            if (campoDinamicoInjects != null) {
                for (CampoDinamicoInject campoDinamicoInject : campoDinamicoInjects) {
                    campos.add(campoDinamicoInject.getCampoDinamico());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return campos;
    }

    /**
     * Returns null when no configuration record was loaded, when it has no PLACEHOLDER property,
     * or when reading it fails.
     */
    public String getPlaceHolder() {
        try {
            if (configuracaoVO == null) {
                return null;
            } else if (!configuracaoVO.containsProperty("PLACEHOLDER")) {
                return null;
            }
            return configuracaoVO == null ? null : configuracaoVO.asString("PLACEHOLDER");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Both CODMODULO and CLASSNAME must be present; if either is missing the result is null rather
     * than a partial module.
     */
    public ModuloJava getModulo() {
        try {
            if (configuracaoVO == null) {
                return null;
            } else if (!configuracaoVO.containsProperty("CODMODULO") || !configuracaoVO.containsProperty("CLASSNAME")) {
                return null;
            }
            return configuracaoVO == null ? null : new ModuloJava(configuracaoVO.asBigDecimal("CODMODULO"), configuracaoVO.asString("CLASSNAME"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<FiltroAvancado> getFiltros() {
        List<FiltroAvancado> filtros = new ArrayList<>();
        JapeSession.SessionHandle hnd = null;

        try {
            hnd = JapeSession.open();
            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();

            // 1- Instacia o FinderWrapper passando a entidade e a regra do select
            FinderWrapper finderFiltros = new FinderWrapper("PecFiltros", "ORIGEM = '" + this.origem.getChave() + "'");

            // 2- Executa a Query
            Collection<DynamicVO> filtrosVOs = dwfFacade.findByDynamicFinderAsVO(finderFiltros);

            // 3- Carrega os resultados para uma collection
            for (DynamicVO filtroVO : filtrosVOs) {
                filtros.add(new FiltroAvancado(filtroVO));
            }
        } catch (Exception e) {
            // On failure, any filters already read are returned, and the finally block still
            // closes the session.
            return filtros;
        } finally {
            JapeSession.close(hnd);
        }

        return filtros;
    }

    public Map<String, Object> getDetalhes() {
        return new HashMap<>();
    }

    public List<CamposFormulario> getFormulario() {
        return new ArrayList<>();
    }

    public void setListaSomenteFiltrosOpcoes(Boolean somenteFiltrosEOpcoes) {
        this.somenteFiltrosEOpcoes = somenteFiltrosEOpcoes;
    }

    /**
     * Each getter is evaluated at build time, so every build() repeats the field and filter
     * database queries; getModulo and getFormulario are not part of the result.
     */
    public ConfiguracaoTela build() {

        return new ConfiguracaoTela(
                this.getCampos(),
                this.getPlaceHolder(),
                this.getDetalhes(),
                this.getFiltros()
        );

    }

    private DynamicVO getConfiguracao() {
        // With no instance name there is no lookup, so the placeholder and module later resolve to
        // null.
        if (StringUtils.isEmpty(this.instanciaConfiguracao))
            return null;

        JapeSession.SessionHandle hnd = null;
        DynamicVO configuracaoVO = null;

        try {
            hnd = JapeSession.open();
            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();

            // 1- Instacia o FinderWrapper passando a entidade e a regra do select
            FinderWrapper finderConfiguracao = new FinderWrapper(this.instanciaConfiguracao, "1=1");

            // 2- Executa a Query
            Collection<DynamicVO> configuracaoVOs = dwfFacade.findByDynamicFinderAsVO(finderConfiguracao);

            // 3- Carrega os resultados para uma collection
            for (DynamicVO configVO : configuracaoVOs) {
                // Each iteration overwrites the previous value, so the last row returned wins; if
                // the query returns no rows, the result stays null.
                configuracaoVO = configVO;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            JapeSession.close(hnd);
        }

        return configuracaoVO;
    }
}
