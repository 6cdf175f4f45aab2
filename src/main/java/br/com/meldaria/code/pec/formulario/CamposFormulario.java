/*
 * Abstract base for one configured form field, filled from a single DynamicVO row. The row
 * constructor copies eleven columns by name, numbers with asBigDecimal and the rest with asString,
 * into plain fields that are then read through getters. Subclasses call super(campoVO) first and
 * then read their own extra columns from the same row. The no-argument constructor leaves every
 * field null so that the setters can fill it.
 */
package br.com.meldaria.code.pec.formulario;

import br.com.meldaria.jape.vo.DynamicVO;

import java.math.BigDecimal;

public abstract class CamposFormulario {

    /**
     * Taken from CODCFG, the configuration key the adapters also use to query fields and options.
     */
    private BigDecimal codCfg;
    private BigDecimal nuCampo;
    /**
     * Taken as a BigDecimal from ORDEM; nothing here sorts by it, so list order is whatever the
     * query returns.
     */
    private BigDecimal ordem;
    private String descricao;
    private String vlrDefault;
    /**
     * Kept as the raw READONLY string, not as a boolean, so callers must interpret its value
     * themselves.
     */
    private String readOnly;
    private String nomeTab;
    /**
     * The budget adapter treats a value of "O" as the signal to load this field's option list.
     */
    private String tipoApres;
    /**
     * The budget adapter passes this entity name, together with nomeCampo, to getOpcoes to fetch
     * the field's choices.
     */
    private String entidadeEstrang;
    /**
     * Raw text of EXPRESSAOTABESTRANG, stored here without being parsed or checked.
     */
    private String expressaoTabEstrang;
    private String nomeCampo;


    public CamposFormulario() {}

    /**
     * Each column is read by its exact name. A renamed column would not match, and its field would
     * then come from whatever the VO returns for an unknown name.
     */
    public CamposFormulario(final DynamicVO campoVO) {
        this.setCodCfg(campoVO.asBigDecimal("CODCFG"));
        this.setNuCampo(campoVO.asBigDecimal("NUCAMPO"));
        this.setOrdem(campoVO.asBigDecimal("ORDEM"));
        this.setDescricao(campoVO.asString("DESCRICAO"));
        this.setVlrDefault(campoVO.asString("VLRDEFAULT"));
        this.setReadOnly(campoVO.asString("READONLY"));
        this.setNomeTab(campoVO.asString("NOMETAB"));
        this.setTipoApres(campoVO.asString("TIPOAPRES"));
        this.setEntidadeEstrang(campoVO.asString("ENTIDADEESTRANG"));
        this.setExpressaoTabEstrang(campoVO.asString("EXPRESSAOTABESTRANG"));
        this.setNomeCampo(campoVO.asString("NOMECAMPO"));

    }

    public BigDecimal getCodCfg() {
        return codCfg;
    }

    public void setCodCfg(BigDecimal codCfg) {
        this.codCfg = codCfg;
    }

    public BigDecimal getNuCampo() {
        return nuCampo;
    }

    public void setNuCampo(BigDecimal nuCampo) {
        this.nuCampo = nuCampo;
    }

    public BigDecimal getOrdem() {
        return ordem;
    }

    public void setOrdem(BigDecimal ordem) {
        this.ordem = ordem;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getVlrDefault() {
        return vlrDefault;
    }

    public void setVlrDefault(String vlrDefault) {
        this.vlrDefault = vlrDefault;
    }

    public String getReadOnly() {
        return readOnly;
    }

    public void setReadOnly(String readOnly) {
        this.readOnly = readOnly;
    }

    public String getNomeTab() {
        return nomeTab;
    }

    public void setNomeTab(String nomeTab) {
        this.nomeTab = nomeTab;
    }

    public String getTipoApres() {
        return tipoApres;
    }

    public void setTipoApres(String tipoApres) {
        this.tipoApres = tipoApres;
    }

    public String getEntidadeEstrang() {
        return entidadeEstrang;
    }

    public void setEntidadeEstrang(String entidadeEstrang) {
        this.entidadeEstrang = entidadeEstrang;
    }

    public String getExpressaoTabEstrang() {
        return expressaoTabEstrang;
    }

    public void setExpressaoTabEstrang(String expressaoTabEstrang) {
        this.expressaoTabEstrang = expressaoTabEstrang;
    }

    public String getNomeCampo() {
        return nomeCampo;
    }

    public void setNomeCampo(String nomeCampo) {
        this.nomeCampo = nomeCampo;
    }
}
