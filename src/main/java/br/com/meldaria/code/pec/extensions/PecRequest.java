/*
 * Carries a request's parameter map, its mobile flag and, when built with an origin, the dynamic
 * fields loaded for that origin through CamposDinamicosHelper and PecCampoDinamico.build. Every
 * constructor that takes an origin ends in the four-argument one, which replaces a null map with
 * an empty HashMap. The two constructors without an origin load no fields and leave origem, campos
 * and the injector list null.
 */
package br.com.meldaria.code.pec.extensions;

import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.helper.CamposDinamicosHelper;
import br.com.meldaria.code.pec.model.CampoDinamicoInject;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Classe Clássica de Requisição.
 * Ao iniciar com uma origem, carregamos os campos personalizados associados a ela.
 *<br/>
 * Os parâmetros da requisição podem ser lidos por getParametros(),
 * getParameterAsString(...) e getParameterAsBigDecimal(...).
 */
public class PecRequest {

    private OrigemConfigEnum                 origem;

    private Boolean                          isMobile;

    private Map<String, PecCampoDinamico>    campos;

    private Map<String, Object>              parametros;

    private List<CampoDinamicoInject>        camposDinamicosInjectors;

    /**
     * The map is kept as passed, so a null map here makes the getParameterAs methods throw
     * NullPointerException.
     */
    public PecRequest(Map<String, Object> parametros, Boolean isMobile) {
        this.parametros = parametros;
        this.isMobile = isMobile;
    }

    /**
     * Leaves parametros null, so any parameter lookup on this instance throws
     * NullPointerException.
     */
    public PecRequest(Boolean isMobile) {
        this.isMobile = isMobile;
    }

    public PecRequest(OrigemConfigEnum origem, Boolean isMobile, List<CampoDinamicoInject> camposDinamicosInjectors, Map<String, Object> parametros) throws Exception {
        this.origem = origem;
        this.isMobile = isMobile;
        this.camposDinamicosInjectors = camposDinamicosInjectors;
        this.parametros = (parametros == null) ? new HashMap<>() : parametros;
        CamposDinamicosHelper camposHelper = new CamposDinamicosHelper(this.origem);
        this.campos = PecCampoDinamico.build(camposHelper.getCampos());
    }

    public PecRequest(OrigemConfigEnum origem, Boolean isMobile, List<CampoDinamicoInject> camposDinamicosInjectors) throws Exception {
        this(origem, isMobile, camposDinamicosInjectors, null);
    }

    public PecRequest(OrigemConfigEnum origem, Boolean isMobile) throws Exception {
        this(origem, isMobile, null, null);
    }

    public PecRequest(OrigemConfigEnum origem, Boolean isMobile, Map<String, Object> parametros) throws Exception {
        this(origem, isMobile, null, parametros);
    }

    public Boolean isMobile() {
        return isMobile;
    }

    public Map<String, PecCampoDinamico> getCampos() {
        return campos;
    }

    protected OrigemConfigEnum getOrigem() {
        return origem;
    }

    public List<CampoDinamicoInject> getCamposDinamicosInjectors() {
        return camposDinamicosInjectors;
    }

    public Map<String, Object> getParametros() {
        return parametros;
    }

    /**
     * Returns null for a missing key and throws ClassCastException when the stored value is not a
     * String.
     */
    public String getParameterAsString(String param) {
        return (String) parametros.get(param);
    }

    /**
     * Plain cast: a number of another type, such as Integer, throws ClassCastException instead of
     * being converted.
     */
    public BigDecimal getParameterAsBigDecimal(String param) {
        return (BigDecimal) parametros.get(param);
    }

}
