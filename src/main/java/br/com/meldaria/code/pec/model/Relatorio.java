/*
 * Bean grouping a configuration code, its origin, a numeric nuRfe value and a list of form fields.
 * It only stores and returns these values, with no checks, defaults or derived data, so every
 * field starts null.
 */
package br.com.meldaria.code.pec.model;

import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.formulario.relatorio.RelatorioFormulario;

import java.math.BigDecimal;
import java.util.List;

public class Relatorio {

    private BigDecimal codCfg;
    private OrigemConfigEnum origem;
    private BigDecimal nuRfe;
    /**
     * The getter returns this same list object, so changes made through it are seen by every
     * holder of this Relatorio.
     */
    private List<RelatorioFormulario> campos;

    public BigDecimal getNuRfe() {
        return nuRfe;
    }

    public void setNuRfe(BigDecimal nuRfe) {
        this.nuRfe = nuRfe;
    }

    public BigDecimal getCodCfg() {
        return codCfg;
    }

    public void setCodCfg(BigDecimal codCfg) {
        this.codCfg = codCfg;
    }

    public OrigemConfigEnum getOrigem() {
        return origem;
    }

    public void setOrigem(OrigemConfigEnum origem) {
        this.origem = origem;
    }

    public List<RelatorioFormulario> getCampos() {
        return campos;
    }

    public void setCampos(List<RelatorioFormulario> campos) {
        this.campos = campos;
    }
}
