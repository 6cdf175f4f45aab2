/*
 * Holds one service-order template: its settings are copied from a DynamicVO row and its field
 * lists are loaded later on request. The row constructor also turns the comma-separated
 * TIPOARQUIVO column into an array and into an accept string for uploads. buildCampos must run
 * after codCfg is set. It fills campos from the header and item field entities filtered by that
 * code, then fills series from a DefaultConfiguracao built for SERIES_OS and the same code. Until
 * buildCampos runs, campos and series stay null.
 */
package br.com.meldaria.code.pec.model;

import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.enums.TipoSelecaoEnum;
import br.com.meldaria.code.pec.telas.DefaultConfiguracao;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ModeloOrdemServico {

    private BigDecimal codCfg;
    private String nome;
    /**
     * Stored boxed, but getAtivo returns a primitive, so reading it while this is null throws
     * NullPointerException.
     */
    private Boolean ativo;
    private TipoSelecaoEnum selecaoContrato;
    private TipoSelecaoEnum selecaoProduto;
    private BigDecimal codServico;
    private Boolean informaSerie;
    private BigDecimal codUsuExecutante;
    private BigDecimal codUsuRemetente;
    private Boolean exibeAnexo;
    /**
     * Raw pieces from splitting TIPOARQUIVO on commas, not trimmed; empty when the column is null.
     */
    private String[] tiposArquivo;
    private BigDecimal tamanhoArquvio;
    /**
     * Each type gets a leading dot and a trailing comma, the last comma included; "*" when there
     * are no types.
     */
    private String tiposAceitosFormatado;
    /**
     * Null until buildCampos succeeds; header fields come first, then item fields.
     */
    private ArrayList<CamposOrdemServico> campos;
    /**
     * Null until buildCampos runs; filled from the SERIES_OS configuration screen for this codCfg.
     */
    private List<CampoDinamico> series;

    public ModeloOrdemServico() {}

    /**
     * Copies the template columns from the row and derives the accept string; campos and series
     * are left for buildCampos.
     */
    public ModeloOrdemServico(DynamicVO modeloOsVO) {
        setCodCfg(modeloOsVO.asBigDecimal("CODCFG"));
        setNome(modeloOsVO.asString("NOME"));
        setCodServico(modeloOsVO.asBigDecimal("CODSERVICO"));
        setAtivo(modeloOsVO.asBoolean("ATIVO"));
        setSelecaoContrato(TipoSelecaoEnum.getTipoBySigla(modeloOsVO.asString("SELECCONT")));
        setSelecaoProduto(TipoSelecaoEnum.getTipoBySigla(modeloOsVO.asString("SELECPROD")));
        setInformaSerie(modeloOsVO.asBoolean("INFOSERIE"));
        setCodUsuExecutante(modeloOsVO.asBigDecimal("CODUSUEXEC"));
        setCodUsuRemetente(modeloOsVO.asBigDecimal("CODUSUREM"));
        setExibeAnexo(modeloOsVO.asBoolean("EXBANEXO"));
        setTamanhoArquvio(modeloOsVO.asBigDecimal("TAMANHOARQUIVO"));
        // The column is read twice; a null value yields an empty array, which selects the "*"
        // branch below.
        setTiposArquivo((modeloOsVO.asString("TIPOARQUIVO") != null) ? modeloOsVO.asString("TIPOARQUIVO").split(",") : new String[0]);
        // Example: "pdf,jpg" splits into ["pdf","jpg"], and the loop builds ".pdf,.jpg," with the
        // trailing comma kept.
        if (tiposArquivo.length > 0) {
            String tiposArquivosFormatado = "";
            for (String tipoArquivo : tiposArquivo) {
                tiposArquivosFormatado += "." + tipoArquivo + ",";
            }
            setTiposAceitosFormatado(tiposArquivosFormatado);
        } else {
            setTiposAceitosFormatado("*");
        }
    }

    /**
     * A failure while loading campos is printed and swallowed, so campos keeps its previous value
     * (null on the first call) and series is still loaded.
     */
    public void buildCampos() {
        try {
            setCampos(listarCampos());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Depends on codCfg already being set, because the configuration is looked up by this
        // code.
        DefaultConfiguracao telaConfiguracao = new DefaultConfiguracao(OrigemConfigEnum.SERIES_OS, this.codCfg);
        series = telaConfiguracao.getCampos();
    }

    /**
     * Opens a Jape session and a JDBC session, reads both field entities by CODCFG and wraps every
     * row as a CamposOrdemServico, header rows first. Exceptions propagate to buildCampos.
     */
    private ArrayList<CamposOrdemServico> listarCampos() throws Exception {
        JapeSession.SessionHandle hnd = null;
        JdbcWrapper jdbc = null;
        ArrayList<CamposOrdemServico> camposOs = new ArrayList<>();
        try {
            hnd = JapeSession.open();
            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfFacade.getJdbcWrapper();
            jdbc.openSession();
            Collection<DynamicVO> camposCabecalhoOsVO = JapeFactory.dao("PecCabecalhoOrdemServico").find("CODCFG = (?)", new Object[]{getCodCfg()});
            Collection<DynamicVO> camposItensOsVO = JapeFactory.dao("PecItensOrdemServico").find("CODCFG = ? ", new Object[]{getCodCfg()});

            // A null result from find is treated as no rows, so the loops below never see null.
            camposCabecalhoOsVO = camposCabecalhoOsVO == null ? new ArrayList<>() : camposCabecalhoOsVO;
            camposItensOsVO = camposItensOsVO == null ? new ArrayList<>() : camposItensOsVO;

            for (DynamicVO campoCabecalhoOsVO : camposCabecalhoOsVO) {
                camposOs.add(new CamposOrdemServico(campoCabecalhoOsVO));
            }

            for (DynamicVO camposItemOsVO : camposItensOsVO) {
                camposOs.add(new CamposOrdemServico(camposItemOsVO));
            }

        } finally {
            // Runs even when a query fails, closing the JDBC session before the Jape session that
            // was opened first.
            JdbcWrapper.closeSession(jdbc);
            JapeSession.close(hnd);
        }
        return camposOs;
    }

    public TipoSelecaoEnum getSelecaoContrato() {
        return selecaoContrato;
    }

    public void setSelecaoContrato(TipoSelecaoEnum selecaoContrato) {
        this.selecaoContrato = selecaoContrato;
    }

    public TipoSelecaoEnum getSelecaoProduto() {
        return selecaoProduto;
    }

    public void setSelecaoProduto(TipoSelecaoEnum selecaoProduto) {
        this.selecaoProduto = selecaoProduto;
    }

    public BigDecimal getCodServico() {
        return codServico;
    }

    public void setCodServico(BigDecimal codServico) {
        this.codServico = codServico;
    }

    public void setAtivo(Boolean ativo) {
        this.ativo = ativo;
    }

    public BigDecimal getCodCfg() {
        return codCfg;
    }

    public void setCodCfg(BigDecimal codCfg) {
        this.codCfg = codCfg;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    /**
     * Unboxes ativo, so a template whose ATIVO came in null throws here instead of returning
     * false.
     */
    public boolean getAtivo() {
        return ativo;
    }

    /**
     * Primitive overload; the value is autoboxed into the same Boolean field as the boxed setter
     * above.
     */
    public void setAtivo(boolean ativo) {
        this.ativo = ativo;
    }

    public Boolean getInformaSerie() {
        return informaSerie;
    }

    public void setInformaSerie(Boolean informaSerie) {
        this.informaSerie = informaSerie;
    }

    public BigDecimal getCodUsuExecutante() {
        return codUsuExecutante;
    }

    public void setCodUsuExecutante(BigDecimal codUsuExecutante) {
        this.codUsuExecutante = codUsuExecutante;
    }

    public BigDecimal getCodUsuRemetente() {
        return codUsuRemetente;
    }

    public void setCodUsuRemetente(BigDecimal codUsuRemetente) {
        this.codUsuRemetente = codUsuRemetente;
    }

    public Boolean getExibeAnexo() {
        return exibeAnexo;
    }

    public void setExibeAnexo(Boolean exibeAnexo) {
        this.exibeAnexo = exibeAnexo;
    }

    public String[] getTiposArquivo() {
        return tiposArquivo;
    }

    public void setTiposArquivo(String[] tiposArquivo) {
        this.tiposArquivo = tiposArquivo;
    }

    public BigDecimal getTamanhoArquvio() {
        return tamanhoArquvio;
    }

    public void setTamanhoArquvio(BigDecimal tamanhoArquvio) {
        this.tamanhoArquvio = tamanhoArquvio;
    }

    public String getTiposAceitosFormatado() {
        return tiposAceitosFormatado;
    }

    public void setTiposAceitosFormatado(String tiposAceitosFormatado) {
        this.tiposAceitosFormatado = tiposAceitosFormatado;
    }

    public ArrayList<CamposOrdemServico> getCampos() {
        return campos;
    }

    public void setCampos(ArrayList<CamposOrdemServico> campos) {
        this.campos = campos;
    }

    public List<CampoDinamico> getSeries() {
        return series;
    }

    public void setSeries(List<CampoDinamico> series) {
        this.series = series;
    }
}
