/*
 * Gathers a snapshot of the client installation and the portal's configuration. build() fills in
 * the system identity, the database kind and version, the extension version and the active layout.
 * It then creates one sub-object per portal area and runs that object's own build(). The steps do
 * not read each other's fields. Failures caught in buildSistema and buildLayout are only printed,
 * so their fields stay unset while the remaining steps still run. The layout comes from the first
 * PECLAY row marked active, or from a built-in default when there is none.
 */
package br.com.meldaria.code.pec.informacoes;

import br.com.meldaria.code.pec.helper.VersaoExtensaoHelper;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.labs.homologacao.InspetorUtils;
import br.com.meldaria.modelcore.profile.ApplicationProfileManager;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;
import br.com.meldaria.modelcore.util.SystemProperties;
import br.com.meldaria.sascomm.SASComm;

import com.meldaria.util.StringUtils;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

public class InformacaoCliente {
    private String idCliente;
    private String negocio;
    private String versaoSistema;
    private String banco;
    private BigDecimal versaoBanco;
    private VersaoExtensaoHelper.Extensao extensao;

    private Layout layout;

    private InformacaoMeusPedidos meusPedidos;
    private InformacaoNovoPedido novoPedido;
    private InformacaoFinanceiro financeiro;
    private InformacaoOrdemServico ordemServico;
    private InformacaoFichaTecnica fichaTecnica;
    private InformacaoFaq faq;

    /**
     * Runs the steps in a fixed order. Only buildSistema and buildLayout catch anything. An
     * unchecked exception from any other step propagates to the caller, and the steps after it are
     * skipped.
     */
    public void build() {
        buildSistema();
        buildExtensao();
        buildLayout();
        buildMeusPedidos();
        buildNovoPedido();
        buildFinanceiro();
        buildOrdemServico();
        buildFichaTecnica();
        buildFaq();
    }

    /**
     * Catches only MGEModelException. Since that can come only from getVersaoDB, which runs last,
     * idCliente, negocio, versaoSistema and banco are already set when versaoBanco fails and stays
     * null.
     */
    private void buildSistema() {
        try {
            this.setIdCliente(StringUtils.getNullAsEmpty(SASComm.getId()));
            // Only two values are produced: "JIVA" when the profile reports JivaW, "MELDARIA"
            // otherwise.
            this.setNegocio(ApplicationProfileManager.getInstance().isJivaW() ? "JIVA" : "MELDARIA");
            // Stored exactly as SystemProperties returns it, with no null or empty handling here.
            this.setVersaoSistema(SystemProperties.asString("versao"));
            // Only two values are possible: "ORCL" when InspetorUtils reports an Oracle database,
            // and "MSSQL" in every other case.
            this.setBanco(InspetorUtils.isOracleDb() ? "ORCL" : "MSSQL");
            this.setVersaoBanco(getVersaoDB());
        } catch (MGEModelException e) {
            e.printStackTrace();
        }
    }

    private void buildExtensao() {
        this.setExtensao(VersaoExtensaoHelper.getVersao());
    }

    /**
     * Uses only the first row that the query returns. The query has no ORDER BY, so if several
     * rows are active, the database decides which one wins. If the query or the Layout constructor
     * throws, the error is printed and the default is not applied, so the layout keeps its
     * previous value, which is null on a fresh object.
     */
    private void buildLayout() {
        JdbcWrapper jdbc = null;
        NativeSql sql = null;
        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();

            sql = new NativeSql(jdbc);
            sql.appendSql("SELECT * FROM PECLAY WHERE ATIVO = 'S'");
            ResultSet rs = sql.executeQuery();
            // The early return after a match still passes through the finally block, so the
            // statement and session are released on both paths.
            if (rs.next()) {
                setLayout(new Layout(rs));
                return;
            }
            
            // Reached only when the query ran but found no active row.
            buildLayoutPattern();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The statement is released before the session is closed. Both calls receive null when
            // the failure happened before they were assigned.
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }
    }

    private void buildMeusPedidos() {
        InformacaoMeusPedidos meusPedidos = new InformacaoMeusPedidos();
        meusPedidos.build();
        this.setMeusPedidos(meusPedidos);
    }

    private void buildNovoPedido() {
        InformacaoNovoPedido informacaoNovoPedido = new InformacaoNovoPedido();
        informacaoNovoPedido.build();
        this.setNovoPedido(informacaoNovoPedido);
    }

    private void buildFinanceiro() {
        InformacaoFinanceiro informacaoFinanceiro = new InformacaoFinanceiro();
        informacaoFinanceiro.build();
        this.setFinanceiro(informacaoFinanceiro);
    }

    private void buildOrdemServico() {
        InformacaoOrdemServico informacaoOrdemServico = new InformacaoOrdemServico();
        informacaoOrdemServico.build();
        this.setOrdemServico(informacaoOrdemServico);
    }

    private void buildFichaTecnica() {
        InformacaoFichaTecnica informacaoFichaTecnica = new InformacaoFichaTecnica();
        informacaoFichaTecnica.build();
        this.setFichaTecnica(informacaoFichaTecnica);
    }

    private void buildFaq() {
        InformacaoFaq informacaoFaq = new InformacaoFaq();
        informacaoFaq.build();
        this.setFaq(informacaoFaq);
    }

    /**
     * Supplies the built-in layout used when no PECLAY row is active. Colors are six hex digits
     * with no leading '#'. existeLogo, urlLogo and ativo are left null.
     */
    private void buildLayoutPattern() {
        Layout layoutDefault = new Layout();
        layoutDefault.setCorPrimaria("0BD079");
        layoutDefault.setCorSecundaria("3ADBF5");
        layoutDefault.setTipoFavicon("I");
        layoutDefault.setTipoLogo("I");
        layoutDefault.setTitulo("PEC by Code");

        setLayout(layoutDefault);
    }

    /**
     * Reads the ParametroSistema record whose CHAVE is 'VERSAOATUALDB' and returns its INTEIRO
     * column as a BigDecimal. Any exception, including one from an absent record, is handed to
     * MGEModelException.throwMe. The session is closed in finally on every path.
     */
    private BigDecimal getVersaoDB() throws MGEModelException {
        BigDecimal userDbVersao = BigDecimal.ZERO;
        JdbcWrapper jdbc = null;

        try {
            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfFacade.getJdbcWrapper();
            jdbc.openSession();


            JapeWrapper parametroSistemaDAO = JapeFactory.dao("ParametroSistema");
            DynamicVO parametroSistema = parametroSistemaDAO.findOne("CHAVE = 'VERSAOATUALDB'");

            userDbVersao = parametroSistema.asBigDecimal("INTEIRO");

        } catch (Exception e) {
            MGEModelException.throwMe(e);
        } finally {
            JdbcWrapper.closeSession(jdbc);
        }

        return userDbVersao;
    }

    public String getVersaoSistema() {
        return versaoSistema;
    }

    public void setVersaoSistema(String versaoSistema) {
        this.versaoSistema = versaoSistema;
    }

    public String getBanco() {
        return banco;
    }

    public void setBanco(String banco) {
        this.banco = banco;
    }

    public BigDecimal getVersaoBanco() {
        return versaoBanco;
    }

    public void setVersaoBanco(BigDecimal versaoBanco) {
        this.versaoBanco = versaoBanco;
    }

    public VersaoExtensaoHelper.Extensao getExtensao() {
        return extensao;
    }

    public void setExtensao(VersaoExtensaoHelper.Extensao extensao) {
        this.extensao = extensao;
    }

    public String getIdCliente() {
        return idCliente;
    }

    public void setIdCliente(String idCliente) {
        this.idCliente = idCliente;
    }

    public String getNegocio() {
        return negocio;
    }

    public void setNegocio(String negocio) {
        this.negocio = negocio;
    }

    public Layout getLayout() {
        return layout;
    }

    public void setLayout(Layout layout) {
        this.layout = layout;
    }

    public InformacaoMeusPedidos getMeusPedidos() {
        return meusPedidos;
    }

    public void setMeusPedidos(InformacaoMeusPedidos meusPedidos) {
        this.meusPedidos = meusPedidos;
    }

    public InformacaoNovoPedido getNovoPedido() {
        return novoPedido;
    }

    public void setNovoPedido(InformacaoNovoPedido novoPedido) {
        this.novoPedido = novoPedido;
    }

    public InformacaoFinanceiro getFinanceiro() {
        return financeiro;
    }

    public void setFinanceiro(InformacaoFinanceiro financeiro) {
        this.financeiro = financeiro;
    }

    public InformacaoOrdemServico getOrdemServico() {
        return ordemServico;
    }

    public void setOrdemServico(InformacaoOrdemServico ordemServico) {
        this.ordemServico = ordemServico;
    }

    public InformacaoFichaTecnica getFichaTecnica() {
        return fichaTecnica;
    }

    public void setFichaTecnica(InformacaoFichaTecnica fichaTecnica) {
        this.fichaTecnica = fichaTecnica;
    }

    public InformacaoFaq getFaq() {
        return faq;
    }

    public void setFaq(InformacaoFaq faq) {
        this.faq = faq;
    }

    /**
     * Holds the portal's branding: title, colors, and the logo and favicon settings. It is filled
     * either from the current row of a PECLAY result set or, via the no-argument constructor, by
     * the default layout's setters.
     */
    public static class Layout {
        private String titulo;
        private String corPrimaria;
        private String corSecundaria;
        private String tipoLogo;
        private String tipoFavicon;
        private Boolean existeLogo;
        private String urlLogo;
        private Boolean ativo;

        /**
         * Reads the current row only and never moves the cursor, so the caller must already have
         * called rs.next() and got true.
         */
        public Layout(ResultSet rs) throws SQLException {

            this.setTitulo(rs.getString("NOME"));

            this.setExisteLogo(false);
            // A TIPOLOGO of "I" maps to "Imagem". Any other value, including null, maps to "URL",
            // so the stored form differs from the column's own code.
            this.setTipoLogo("I".equals(rs.getString("TIPOLOGO")) ? "Imagem" : "URL");
            // For image logos, existeLogo records only whether LOGOIMG is non-null; the bytes
            // themselves are not kept. For URL logos, it is true when LOGOURL is non-empty, and
            // the URL is kept as well.
            if ("Imagem".equals(getTipoLogo())) {
                byte[] bytesImage = rs.getBytes("LOGOIMG");
                if (bytesImage != null) {
                    this.setExisteLogo(true);
                }
            } else {
                this.setExisteLogo(!StringUtils.isEmpty(rs.getString("LOGOURL")));
                this.setUrlLogo(rs.getString("LOGOURL"));
            }
            this.setTipoFavicon(rs.getString("TIPOFAVICON"));
            if ("I".equals(getTipoFavicon())) {
                byte[] bytesImage = rs.getBytes("FAVICONIMG");
            }
            this.setCorPrimaria(rs.getString("CORPRIMARIA"));
            // True only for an exact "S". Rows reached through buildLayout already satisfy ATIVO =
            // 'S', so this is true there.
            this.setAtivo("S".equals(rs.getString("ATIVO")));
        }

        /**
         * Leaves every field null until the setters are called.
         */
        public Layout() {
        }

        public String getTitulo() {
            return titulo;
        }

        public void setTitulo(String titulo) {
            this.titulo = titulo;
        }

        public String getCorPrimaria() {
            return corPrimaria;
        }

        public void setCorPrimaria(String corPrimaria) {
            this.corPrimaria = corPrimaria;
        }

        public String getCorSecundaria() {
            return corSecundaria;
        }

        public void setCorSecundaria(String corSecundaria) {
            this.corSecundaria = corSecundaria;
        }

        public String getTipoLogo() {
            return tipoLogo;
        }

        public void setTipoLogo(String tipoLogo) {
            this.tipoLogo = tipoLogo;
        }

        public String getTipoFavicon() {
            return tipoFavicon;
        }

        public void setTipoFavicon(String tipoFavicon) {
            this.tipoFavicon = tipoFavicon;
        }

        public Boolean getExisteLogo() {
            return existeLogo;
        }

        public void setExisteLogo(Boolean existeLogo) {
            this.existeLogo = existeLogo;
        }

        public String getUrlLogo() {
            return urlLogo;
        }

        public void setUrlLogo(String urlLogo) {
            this.urlLogo = urlLogo;
        }

        public Boolean getAtivo() {
            return ativo;
        }

        public void setAtivo(Boolean ativo) {
            this.ativo = ativo;
        }
    }
}
