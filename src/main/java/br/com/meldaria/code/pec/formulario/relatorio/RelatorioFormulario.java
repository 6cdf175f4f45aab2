package br.com.meldaria.code.pec.formulario.relatorio;

import br.com.meldaria.code.pec.formulario.CamposFormulario;
import br.com.meldaria.jape.vo.DynamicVO;

/**
 * Report form field. On top of the common field columns it holds the report parameter the field
 * fills (NOMEPARAMETRO) and whether it is shown (EXIBIR). valor is never read from the
 * configuration: it carries the value the user typed, when the field comes back in a report
 * request.
 */
public class RelatorioFormulario extends CamposFormulario {

    private String nomeParametro;
    /**
     * Stays null when the constructor without arguments is used, as for fields sent back by the
     * client; read it as a nullable Boolean there.
     */
    private Boolean exibir;
    /**
     * Typed Object so any value from the request fits; nothing here converts or checks it.
     */
    private Object valor;

    /**
     * Used for fields read back from a request; only the setters fill it, so nomeParametro, exibir
     * and valor start null.
     */
    public RelatorioFormulario() {}

    /**
     * EXIBIR counts as shown only when it is exactly "S"; null or any other value gives false.
     */
    public RelatorioFormulario(final DynamicVO campoVO) {
        super(campoVO);
        this.setNomeParametro(campoVO.asString("NOMEPARAMETRO"));
        this.setExibir("S".equals(campoVO.asString("EXIBIR")));
    }

    public String getNomeParametro() {
        return nomeParametro;
    }

    public void setNomeParametro(String nomeParametro) {
        this.nomeParametro = nomeParametro;
    }

    public Boolean getExibir() {
        return exibir;
    }

    public void setExibir(Boolean exibir) {
        this.exibir = exibir;
    }

    public Object getValor() {
        return valor;
    }

    public void setValor(Object valor) {
        this.valor = valor;
    }
}
