/*
 * Holds one advanced search filter definition, filled either through setters or from a DynamicVO
 * record whose columns are copied field by field. When the record's type is OPTIONS, the
 * constructor also loads the selectable choices through FiltroAvancadoHelper using the filter
 * code, so such a record must carry CODFTR. Fields marked @JsonIgnore are left out when Jackson
 * serializes the object. The code, order, description, value, presentation type, type and options
 * are written out.
 */
package br.com.meldaria.code.pec.model;

import br.com.meldaria.code.pec.enums.TipoFiltroEnum;
import br.com.meldaria.code.pec.helper.busca.FiltroAvancadoHelper;
import br.com.meldaria.jape.vo.DynamicVO;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.util.List;

public class FiltroAvancado {

    public FiltroAvancado() {
    }

    /**
     * Reads each column by name. EXPRESSAO comes back as a character array and is turned into a
     * String, and a null CLOB stays null. The value field is not read from the record and stays
     * null until setValor is called.
     */
    public FiltroAvancado(DynamicVO filtroVO) {
        this.codFiltro = filtroVO.asBigDecimal("CODFTR");
        this.ordem = filtroVO.asInt("ORDEM");
        this.descricao = filtroVO.asString("DESCRICAO");
        this.tipo = TipoFiltroEnum.getBySigla(filtroVO.asString("TIPO"));
        this.tipoApres = filtroVO.asString("TIPOAPRES");
        char[] expressaoClob = filtroVO.asClob("EXPRESSAO");
        this.expressao = expressaoClob != null ? new String(expressaoClob) : null;
        this.codModulo = filtroVO.asBigDecimal("CODMODULO");
        this.className = filtroVO.asString("CLASSNAME");
        this.isModulo = filtroVO.asBoolean("ISMOD");

        // The equals call is made on the constant, so a null tipo does not throw. Only OPTIONS
        // filters get an option list; for any other type opcoes stays null.
        if (TipoFiltroEnum.OPTIONS.equals(this.tipo)) {
            this.setOpcoes(FiltroAvancadoHelper.buildOpcoes(this.codFiltro));
        }
    }

    private BigDecimal codFiltro;
    private Integer ordem;
    private String descricao;
    /**
     * Typed as Object, so it can hold whatever value the caller sets for the filter; only setValor
     * writes it.
     */
    private Object valor;
    private String tipoApres;
    private TipoFiltroEnum tipo;
    @JsonIgnore
    private String expressao;
    @JsonIgnore
    private BigDecimal codModulo;
    @JsonIgnore
    private String className;
    @JsonIgnore
    private Boolean isModulo;
    private List<KeyValueObject> opcoes;
    
    
    

    public BigDecimal getCodFiltro() {
        return codFiltro;
    }

    public void setCodFiltro(BigDecimal codFiltro) {
        this.codFiltro = codFiltro;
    }
    
    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public Object getValor() {
        return valor;
    }

    public void setValor(Object valor) {
        this.valor = valor;
    }

    public String getTipoApres() {
        return tipoApres;
    }

    public void setTipoApres(String tipoApres) {
        this.tipoApres = tipoApres;
    }

    public TipoFiltroEnum getTipo() {
        return tipo;
    }

    public void setTipo(TipoFiltroEnum tipo) {
        this.tipo = tipo;
    }

    public String getExpressao() {
        return expressao;
    }

    public void setExpressao(String expressao) {
        this.expressao = expressao;
    }

    public BigDecimal getCodModulo() {
        return codModulo;
    }

    public void setCodModulo(BigDecimal codModulo) {
        this.codModulo = codModulo;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public Integer getOrdem() {
        return ordem;
    }

    public void setOrdem(Integer ordem) {
        this.ordem = ordem;
    }

    public Boolean getIsModulo() {
        return isModulo;
    }

    public void setIsModulo(Boolean isModulo) {
        this.isModulo = isModulo;
    }

    public List<KeyValueObject> getOpcoes() {
        return opcoes;
    }

    public void setOpcoes(List<KeyValueObject> opcoes) {
        this.opcoes = opcoes;
    }
}
