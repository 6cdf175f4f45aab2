/*
 * Gathers what the portal needs for the financial area. This covers the screen configuration,
 * whether a personalization module exists and which one, whether it replaces the default listing,
 * whether any reports exist and the list of financial statuses. build() runs these in order. Only
 * the personalization step catches exceptions, so a failure in the other steps propagates to the
 * caller.
 */
package br.com.meldaria.code.pec.informacoes;

import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.helper.RelatorioHelper;
import br.com.meldaria.code.pec.helper.StatusFinanceiroHelper;
import br.com.meldaria.code.pec.model.ConfiguracaoTela;
import br.com.meldaria.code.pec.model.Filtro;
import br.com.meldaria.code.pec.model.ModuloJava;
import br.com.meldaria.code.pec.model.StatusFinanceiro;
import br.com.meldaria.code.pec.personalizacao.FinanceiroPersonalizacao;
import br.com.meldaria.code.pec.telas.FinanceiroConfiguracao;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import java.math.BigDecimal;
import java.util.List;

public class InformacaoFinanceiro {

    private ConfiguracaoTela configuracao;
    private Boolean existePersonalizacao;
    private ModuloJava personalizacao;
    private Boolean listaPersonalizada;
    private Boolean existeRelatorios;
    private List<StatusFinanceiro> status;

    public void build() {
        buildConfiguracao();
        buildPersonalizacao();
        // True when RelatorioHelper returns at least one report for LISTA_FINANCEIRO with the
        // argument BigDecimal.ONE, for example one report gives 1 > 0 and so true.
        this.setExisteRelatorios(RelatorioHelper.listRelatorios(OrigemConfigEnum.LISTA_FINANCEIRO, BigDecimal.ONE).size() > 0);
        this.setStatus(StatusFinanceiroHelper.listStatus());
    }

    private void buildConfiguracao() {
        FinanceiroConfiguracao financeiroConfiguracao = new FinanceiroConfiguracao();
        this.setConfiguracao(financeiroConfiguracao.build());
    }

    /**
     * The personalization object is created with three null arguments plus the DWF facade. If
     * existePersonalizacao() or getModuloJava() throws, the error is printed and
     * listaPersonalizada is left unset.
     */
    private void buildPersonalizacao() {
        FinanceiroPersonalizacao financeiroPersonalizacao = new FinanceiroPersonalizacao(null, null, null, EntityFacadeFactory.getDWFFacade());

        try {
            this.setExistePersonalizacao(financeiroPersonalizacao.existePersonalizacao());
            this.setPersonalizacao(financeiroPersonalizacao.getModuloJava());
            try {
                // A trial listing is run with zero values, an empty Filtro and a null last
                // argument. Afterwards, defaultResponse() decides whether the listing counts as
                // customized.
                financeiroPersonalizacao.listar(0, 0, false, new Filtro(), null);
                this.setListaPersonalizada(!financeiroPersonalizacao.defaultResponse());
            } catch (Exception e) {
                // Any failure of the trial listing is taken to mean the listing is customized.
                this.setListaPersonalizada(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ConfiguracaoTela getConfiguracao() {
        return configuracao;
    }

    public void setConfiguracao(ConfiguracaoTela configuracao) {
        this.configuracao = configuracao;
    }

    public Boolean getExistePersonalizacao() {
        return existePersonalizacao;
    }

    public void setExistePersonalizacao(Boolean existePersonalizacao) {
        this.existePersonalizacao = existePersonalizacao;
    }

    public ModuloJava getPersonalizacao() {
        return personalizacao;
    }

    public void setPersonalizacao(ModuloJava personalizacao) {
        this.personalizacao = personalizacao;
    }

    public Boolean getListaPersonalizada() {
        return listaPersonalizada;
    }

    public void setListaPersonalizada(Boolean listaPersonalizada) {
        this.listaPersonalizada = listaPersonalizada;
    }

    public Boolean getExisteRelatorios() {
        return existeRelatorios;
    }

    public void setExisteRelatorios(Boolean existeRelatorios) {
        this.existeRelatorios = existeRelatorios;
    }

    public List<StatusFinanceiro> getStatus() {
        return status;
    }

    public void setStatus(List<StatusFinanceiro> status) {
        this.status = status;
    }
}
