package br.com.meldaria.code.pec.extensions;

import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.helper.CamposDinamicosHelper;
import br.com.meldaria.code.pec.model.CampoDinamicoInject;
import br.com.meldaria.code.pec.model.Filtro;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Classe Requisição que utiliza paginação.
 * Ao iniciar obrigatoriamente temos que passar qual seria a origem.
 * Com base na origem, carregamos os campos personalizados associados.
 *
 * Em seguida precisamos passar a pagina que estamos visualizando e a quantidade de elementos por pagina (size).
 * Caso a requisição seja MOBILE, deve-se passar isMobile = true no construtor.
 *
 * Você ainda pode buscar um valor pela barra de pesquisa.
 * Para isso use o método getBusca(), e aplique na query.
 * Ex:  [SELECT ....
                  FROM
                  WHERE AD_...NOME like '%'||:BUSCA||'%'
                  ]
 *
 * Para acessar o filtro da popup de filtro, use o método getFiltro().
 * Os campos dinâmicos da origem podem ser obtidos por getCampos().
 *
 *
 * Exemplo de carregamento da classe PecPageRequest.
 * Pegue atenção aos parâmetros passados (eles podem ser de origens distintas, pode ser null, etc.).
 *
 * PARAMETROS
 * Podem ser passados através de um map. Para isso use o PecPageRequest com um HashMap<String,Object> como parâmetro.
 *        Map<String, Object> parametros = new HashMap<>();
 *        parametros.put("NUOS", <OBJETO_BIGDECIMAL>);
 *        parametros.put("CODPARC", <OBJETO_BIGDECIMAL>);
 *
 * CAMPOS DINAMICOS INJECTORS
 * Podem ser adicionados manualmente através da List<CampoDinamicoInject>
 *      List<CampoDinamicoInject> injects = new ArrayList<>();
 *      injects.add(injectParc);
 *
 *
 * Para carregar a classe PecPageRequest podemos utilizar, entre outros, estes contrutores:
 *      PecPageRequest(OrigemConfigEnum origem, Integer page, Integer size, String busca, Filtro filtro, Boolean isMobile)
 *      PecPageRequest(OrigemConfigEnum origem, Integer page, Integer size, String busca, Filtro filtro, Boolean isMobile, Map<String, Object> parametros)
 *      PecPageRequest(OrigemConfigEnum origem, Integer page, Integer size, String busca, Filtro filtro, Boolean isMobile, List<CampoDinamicoInject> camposDinamicosInjectors, Map<String, Object> parametros)
 *
 *
 * PecPageRequest pageRequest    = new PecPageRequest(OrigemConfigEnum.PESQUISA_AVANCADA, 0, 5, "", filtro, false, parametros);
 * ou
 * PecPageRequest pageRequest    = new PecPageRequest(OrigemConfigEnum.PESQUISA_AVANCADA, 0, 5, "", filtro, false, injects, null);
 *
 *
 */
public class PecPageRequest {

    private OrigemConfigEnum                 origem;

    private Integer                          page;

    private Integer                          size;

    private Boolean                          isMobile;

    private String                           busca;

    private Filtro                           filtro;

    private Map<String, PecCampoDinamico>    campos;

    private Map<String, Object>              parametros;

    private List<CampoDinamicoInject>        camposDinamicosInjectors;

    /**
     * Full constructor with an explicit configuration code. page, size and isMobile are stored as
     * given; PecPageResponse later unboxes them, so null there fails with a NullPointerException
     * when the response is built.
     */
    public PecPageRequest(BigDecimal codConfiguracao, OrigemConfigEnum origem, Integer page, Integer size, String busca, Filtro filtro, Boolean isMobile, List<CampoDinamicoInject> camposDinamicosInjectors, Map<String, Object> parametros) throws Exception {
        this.origem = origem;
        this.page = page;
        this.size = size;
        this.busca = busca;
        this.filtro = filtro;
        this.isMobile = isMobile;
        this.camposDinamicosInjectors = camposDinamicosInjectors;
        // A null map becomes an empty HashMap, so getParametros() never returns null after this
        // constructor; a caller's map is kept as is, not copied.
        this.parametros = (parametros == null) ? new HashMap<>() : parametros;
        // This overload differs from the next one only in passing codConfiguracao to the helper,
        // so the dynamic fields can be loaded for a specific configuration of the origin.
        CamposDinamicosHelper camposHelper = new CamposDinamicosHelper(origem, codConfiguracao);
        // Fields are loaded in the constructor, so each new request reads the origin's field
        // configuration and any exception from the helper propagates to the caller.
        this.campos = PecCampoDinamico.build(camposHelper.getCampos());
    }

    /**
     * Same as the constructor above but without codConfiguracao; the helper is built from the
     * origin alone.
     */
    public PecPageRequest(OrigemConfigEnum origem, Integer page, Integer size, String busca, Filtro filtro, Boolean isMobile, List<CampoDinamicoInject> camposDinamicosInjectors, Map<String, Object> parametros) throws Exception {
        this.origem = origem;
        this.page = page;
        this.size = size;
        this.busca = busca;
        this.filtro = filtro;
        this.isMobile = isMobile;
        // Injectors are stored as given and may stay null; only parametros gets a default.
        this.camposDinamicosInjectors = camposDinamicosInjectors;
        this.parametros = (parametros == null) ? new HashMap<>() : parametros;
        CamposDinamicosHelper camposHelper = new CamposDinamicosHelper(origem);
        this.campos = PecCampoDinamico.build(camposHelper.getCampos());
    }

    /**
     * The overloads below delegate to one of the two full constructors, passing null for whatever
     * is omitted, so they share the same defaults.
     */
    public PecPageRequest(OrigemConfigEnum origem, Integer page, Integer size, String busca, Filtro filtro, Boolean isMobile, List<CampoDinamicoInject> camposDinamicosInjectors) throws Exception {
        this(origem, page, size, busca, filtro, isMobile, camposDinamicosInjectors, null);
    }

    public PecPageRequest(OrigemConfigEnum origem, Integer page, Integer size, String busca, Filtro filtro, Boolean isMobile) throws Exception {
        this(origem, page, size, busca, filtro, isMobile, null, null);
    }

    public PecPageRequest(OrigemConfigEnum origem, Integer page, Integer size, String busca, Filtro filtro, Boolean isMobile, Map<String, Object> parametros) throws Exception {
        this(origem, page, size, busca, filtro, isMobile, null, parametros);
    }

    public PecPageRequest(BigDecimal codConfiguracao, OrigemConfigEnum origem, Integer page, Integer size, String busca, Filtro filtro, Boolean isMobile) throws Exception {
        this(codConfiguracao, origem, page, size, busca, filtro, isMobile, null, null);
    }

    public PecPageRequest(BigDecimal codConfiguracao, OrigemConfigEnum origem, Integer page, Integer size, String busca, Filtro filtro, Boolean isMobile, Map<String, Object> parametros) throws Exception {
        this(codConfiguracao, origem, page, size, busca, filtro, isMobile, null, parametros);
    }

    public Integer getPage() {
        return page;
    }

    public Integer getSize() {
        return size;
    }

    /**
     * Returns the Boolean as given; PecPageResponse.build() unboxes it, so a null here breaks the
     * response.
     */
    public Boolean isMobile() {
        return isMobile;
    }

    public String getBusca() {
        return busca;
    }

    public Filtro getFiltro() {
        return filtro;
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
}
