/*
 * Carries a search request: free-text pesquisa, caller-supplied filter fields, mandatory filters,
 * injected parameters, a sort choice and extra options. validaFiltro checks the supplied fields
 * and the sort against CampoDinamico definitions. It marks each field valid or invalid, resets its
 * type and range flag, and fills custom search text with integer or quoted values. Mandatory
 * filters added through addFiltroObrigatorio are marked valid, and the obrigatorio list is reached
 * through two getter and setter pairs.
 */
package br.com.meldaria.code.pec.model;

import br.com.meldaria.code.pec.enums.TipoCampoEnum;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.meldaria.util.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Filtro {

    private String pesquisa;
    private List<Campo> campos;
    private List<Campo> obrigatorio;
    /**
     * Named parameters whose values replace ${name} placeholders in custom search text during
     * validaFiltro.
     */
    private List<Campo> paramInject;
    private Ordenacao ordenacao;
    private String ordenacaoPersonalizada;
    private FiltroAvancado filtroAvancado;
    private List<KeyValueObject> informativos;

    public List<Campo> getCampos() {
        return campos;
    }

    public void setCampos(List<Campo> campos) {
        this.campos = campos;
    }

    public Ordenacao getOrdenacao() {
        return ordenacao;
    }

    public void setOrdenacao(Ordenacao ordenacao) {
        this.ordenacao = ordenacao;
    }

    public List<Campo> getParamInject() {
        return paramInject;
    }

    public void setParamInject(List<Campo> paramBuscaPersonalizada) {
        this.paramInject = paramBuscaPersonalizada;
    }

    /**
     * Creates the mandatory list on first use, then appends a Campo marked valid. The list keeps
     * duplicates and insertion order.
     */
    public void addFiltroObrigatorio(String nomeCampo, Object valor, TipoCampoEnum tipo){
        if(this.getFiltroObrigatorio() == null){
            this.setFiltroObrigatorio(new ArrayList<>());
        }
        this.getFiltroObrigatorio().add(new Filtro.Campo(nomeCampo,valor,tipo, true));
    }

    /**
     * Like the shorter overload, but also stores a ready custom search text on the new Campo.
     * validaFiltro does not walk this list, so that text is used as given.
     */
    public void addFiltroObrigatorio(String nomeCampo, Object valor, TipoCampoEnum tipo, String buscaPersonalizada){
        if(this.getFiltroObrigatorio() == null){
            this.setFiltroObrigatorio(new ArrayList<>());
        }
        this.getFiltroObrigatorio().add(new Filtro.Campo(nomeCampo, valor, tipo, true, buscaPersonalizada));
    }

    /**
     * Definitions from campoDinamicos and from each injector are merged into one map keyed by
     * field name. campoDinamicos must not be null, while a null injector list is skipped. On a
     * duplicate name the later entry wins, so an injected definition replaces a base one with the
     * same name.
     */
    public void validaFiltro(List<CampoDinamico> campoDinamicos, List<CampoDinamicoInject> camposDinamicosInjectors) {
        HashMap<String, CampoDinamico> mapCamposDinamicos = new HashMap<>();
        List<CampoDinamico> campoDinamicosAux = new ArrayList<>();
        campoDinamicosAux.addAll(campoDinamicos);
        if (camposDinamicosInjectors != null) {
            for (CampoDinamicoInject campoDinamicoInject : camposDinamicosInjectors) {
                campoDinamicosAux.add(campoDinamicoInject.getCampoDinamico());
            }
        }
        for (CampoDinamico campoDinamico : campoDinamicosAux) {
            mapCamposDinamicos.put(campoDinamico.getNomeCampo(), campoDinamico);
        }

        if (this.getCampos() != null) {
            for (Campo campo : this.getCampos()) {
                if (mapCamposDinamicos.containsKey(campo.getNomeCampo())) {
                    CampoDinamico campoDinamico = mapCamposDinamicos.get(campo.getNomeCampo());
                    // The custom search is copied fresh from the definition, so a repeated call
                    // rebuilds it instead of substituting into an already filled string.
                    if (campoDinamico.getBuscaPersonalizada() != null && campoDinamico.getBuscaPersonalizada()) {
                        campo.setBuscaPersonalizada(campoDinamico.getBusca());
                        if (paramInject != null) {
                            for (Campo campoParam : paramInject) {
                                // Each ${name} placeholder is replaced everywhere it appears.
                                // INTEIRO values pass through BigDecimal and intValue, so 12.9
                                // becomes 12 and non-numeric text throws NumberFormatException.
                                // Other types are wrapped in single quotes with inner quotes
                                // doubled, so a'b becomes 'a''b'. A null parameter value throws
                                // NullPointerException.
                                if (TipoCampoEnum.INTEIRO.equals(campoParam.getTipo()))
                                    campo.setBuscaPersonalizada(campo.getBuscaPersonalizada()
                                            .replace("${" + campoParam.getNomeCampo() + "}", String.valueOf(
                                                    new BigDecimal(campoParam.getValor().toString()).intValue())));
                                else
                                    campo.setBuscaPersonalizada(campo.getBuscaPersonalizada().replace(
                                            "${" + campoParam.getNomeCampo() + "}",
                                            "'" + campoParam.getValor().toString().replace("'", "''") + "'"));
                            }
                        }

                        // :VALOR uses this field's type as received, because the type is reset
                        // from the definition only further down. With the same rules, value 7.5
                        // with INTEIRO gives 7, and text x with any other type gives 'x'.
                        if (TipoCampoEnum.INTEIRO.equals(campo.getTipo())) {
                            campo.setBuscaPersonalizada(campo.getBuscaPersonalizada().replace(":VALOR",
                                    String.valueOf(new BigDecimal(campo.getValor().toString()).intValue())));
                        } else {
                            campo.setBuscaPersonalizada(campo.getBuscaPersonalizada().replace(":VALOR",
                                    "'" + campo.getValor().toString().replace("'", "''") + "'"));
                        }

                    }
                    // Validity comes from whether the definition allows filtering. The type is
                    // replaced by the enum looked up from the definition's type code, overriding
                    // what the caller sent.
                    campo.setIsValido(campoDinamico.isFiltro());
                    campo.setTipo(TipoCampoEnum.getTipoCampoEnumSigla(campoDinamico.getTipoCampo()));
                    // String.contains on the literal currency-C means any mask that is a substring
                    // of it counts: currency, C or currency-C all give true. A mask that
                    // StringUtils.isEmpty reports empty gives false.
                    campo.setIsRange(!StringUtils.isEmpty(campoDinamico.getMascara()) && "currency-C".contains(campoDinamico.getMascara()));
                } else {
                    // A field with no matching definition is only marked invalid; its type, range
                    // flag and custom search stay as received.
                    campo.setIsValido(false);
                }
            }
        }

        // Ordenação
        if (this.getOrdenacao() != null && (!mapCamposDinamicos.containsKey(this.getOrdenacao().getNomeCampo()) || !mapCamposDinamicos.get(this.getOrdenacao().getNomeCampo()).isOrdenacao())) {
            // The sort is dropped when its field has no definition or the definition does not
            // allow ordering.
            this.ordenacao = null;
        }
    }

    /**
     * Reads the same obrigatorio field as getObrigatorio, so both getters return one shared list.
     */
    public List<Campo> getFiltroObrigatorio() {
        return obrigatorio;
    }

    public void setFiltroObrigatorio(List<Campo> filtroObrigatorio) {
        this.obrigatorio = filtroObrigatorio;
    }

    public String getOrdenacaoPersonalizada() {
        return ordenacaoPersonalizada;
    }

    public void setOrdenacaoPersonalizada(String ordenacaoPersonalizada) {
        this.ordenacaoPersonalizada = ordenacaoPersonalizada;
    }

    public static class Ordenacao {

        private String nomeCampo;
        private OrdemEnum ordem;

        public String getNomeCampo() {
            return nomeCampo;
        }

        /**
         * The only writer of nomeCampo, under the name setNome.
         */
        public void setNome(String nome) {
            this.nomeCampo = nome;
        }

        public OrdemEnum getOrdem() {
            return ordem;
        }

        public void setOrdem(OrdemEnum ordem) {
            this.ordem = ordem;
        }
    }

    public enum OrdemEnum {ASC, DESC}

    public static class Campo {

        private String nomeCampo;
        private Object valor;
        private TipoCampoEnum tipo;
        private Boolean isValido;
        /**
         * Jackson leaves this property out of JSON, and validaFiltro derives it from the
         * definition's mask.
         */
        @JsonIgnore
        private Boolean isRange;
        private String buscaPersonalizada;

        public Campo() {
        }

        public Campo(String nomeCampo, Object valor, TipoCampoEnum tipo, Boolean isValido) {
            this.nomeCampo = nomeCampo;
            this.valor = valor;
            this.tipo = tipo;
            this.isValido = isValido;
        }

        public Campo(String nomeCampo, Object valor, TipoCampoEnum tipo, Boolean isValido, String buscaPersonalizada) {
            this.nomeCampo = nomeCampo;
            this.valor = valor;
            this.tipo = tipo;
            this.isValido = isValido;
            this.buscaPersonalizada = buscaPersonalizada;
        }

        public String getNomeCampo() {
            return nomeCampo;
        }

        public void setNomeCampo(String nomeCampo) {
            this.nomeCampo = nomeCampo;
        }

        /**
         * Second writer of nomeCampo alongside setNomeCampo; both set the same field.
         */
        public void setNome(String nome) {
            this.nomeCampo = nome;
        }

        public Object getValor() {
            return valor;
        }

        public void setValor(Object valor) {
            this.valor = valor;
        }

        public TipoCampoEnum getTipo() {
            return tipo;
        }

        public void setTipo(TipoCampoEnum tipo) {
            this.tipo = tipo;
        }

        public Boolean getIsValido() {
            return isValido;
        }

        public void setIsValido(Boolean isValido) {
            this.isValido = isValido;
        }

        public Boolean getIsRange() {
            return isRange;
        }

        public void setIsRange(Boolean isRange) {
            this.isRange = isRange;
        }

        public String getBuscaPersonalizada() {
            return buscaPersonalizada;
        }

        public void setBuscaPersonalizada(String buscaPersonalizada) {
            this.buscaPersonalizada = buscaPersonalizada;
        }
    }

    public String getPesquisa() {
        return pesquisa;
    }

    public void setPesquisa(String pesquisa) {
        this.pesquisa = pesquisa;
    }


    public FiltroAvancado getFiltroAvancado() {
        return filtroAvancado;
    }

    public void setFiltroAvancado(FiltroAvancado filtroAvancado) {
        this.filtroAvancado = filtroAvancado;
    }

    public List<Campo> getObrigatorio() {
        return obrigatorio;
    }

    public void setObrigatorio(List<Campo> obrigatorio) {
        this.obrigatorio = obrigatorio;
    }

    public List<KeyValueObject> getInformativos() {
        return informativos;
    }

    public void setInformativos(List<KeyValueObject> informativos) {
        this.informativos = informativos;
    }
}
