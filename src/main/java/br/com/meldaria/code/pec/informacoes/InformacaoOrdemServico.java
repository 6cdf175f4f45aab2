/*
 * Collects what the service-order screens need: the configurations for the list, the detail and
 * the item list, the service-order models with their fields built, flags showing which
 * customization hooks override the defaults, and the status list. build() calls the steps in
 * order. The three configuration steps and buildModelos are public, so callers can also run them
 * one at a time. listarModelosOS is static and can be used on its own, since it opens and closes
 * its own sessions.
 */
package br.com.meldaria.code.pec.informacoes;

import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.helper.StatusOrdemServicoHelper;
import br.com.meldaria.code.pec.model.ConfiguracaoTela;
import br.com.meldaria.code.pec.model.ModeloOrdemServico;
import br.com.meldaria.code.pec.model.ModuloJava;
import br.com.meldaria.code.pec.model.StatusOrdemServico;
import br.com.meldaria.code.pec.personalizacao.OrdemServicoPersonalizacao;
import br.com.meldaria.code.pec.telas.DefaultConfiguracao;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class InformacaoOrdemServico {
    private ConfiguracaoTela lista;
    private ConfiguracaoTela detalhe;
    private ConfiguracaoTela itens;
    private ArrayList<ModeloOrdemServico> modelos;

    private Boolean existePersonalizacao;
    private ModuloJava personalizacao;

    /**
     * Each flag is true when the customization answered the matching call itself, or when that
     * call threw.
     */
    private Boolean listaPersonalizada, detalhePersonalizado, listaItensPersonalizada;

    private List<StatusOrdemServico> status;

    public void build() {
        buildLista();
        buildDetalhe();
        buildItens();
        buildModelos();
        buildPersonalizacao();
        buildStatus();
    }

    public void buildLista() {
        DefaultConfiguracao configuracao = new DefaultConfiguracao(OrigemConfigEnum.LISTA_OS);
        setLista(configuracao.build());
    }

    public void buildDetalhe() {
        DefaultConfiguracao configuracao = new DefaultConfiguracao(OrigemConfigEnum.DETALHE_OS);
        setDetalhe(configuracao.build());
    }

    public void buildItens() {
        DefaultConfiguracao configuracao = new DefaultConfiguracao(OrigemConfigEnum.LISTA_ITEM_OS);
        setItens(configuracao.build());
    }

    /**
     * If listarModelosOS throws, modelos is set to null. If buildCampos throws partway through,
     * the list is still stored, with only the models before the failing one built.
     */
    public void buildModelos() {
        ArrayList<ModeloOrdemServico> modelos = null;

        try {
            modelos = listarModelosOS();
            for (ModeloOrdemServico modelo : modelos) {
                modelo.buildCampos();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        setModelos(modelos);
    }

    /**
     * Opens a JapeSession before using the DAO, and also opens a JDBC session from the facade. The
     * finally block closes them in reverse order. The filter 1 = 1 matches every
     * PecModeloOrdemServico row. Exceptions are passed to the caller.
     */
    public static ArrayList<ModeloOrdemServico> listarModelosOS() throws Exception {
        JapeSession.SessionHandle hnd = null;
        JdbcWrapper jdbcWrapper = null;

        ArrayList<ModeloOrdemServico> modelosOs = new ArrayList<>();

        try {
            hnd = JapeSession.open();

            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
            jdbcWrapper = dwfFacade.getJdbcWrapper();
            jdbcWrapper.openSession();

            Collection<DynamicVO> modelosOsVO = JapeFactory.dao("PecModeloOrdemServico").find(" 1 = 1");

            for (DynamicVO modeloOsVO : modelosOsVO) {
                modelosOs.add(new ModeloOrdemServico(modeloOsVO));
            }

            return modelosOs;
        } finally {
            JdbcWrapper.closeSession(jdbcWrapper);
            JapeSession.close(hnd);
        }
    }

    /**
     * getModuloJava is called outside the try, so an exception there escapes build() and
     * buildStatus never runs. Each probe's flag is the negation of defaultResponse() read right
     * after that call.
     */
    private void buildPersonalizacao() {
        OrdemServicoPersonalizacao ordemServicoPersonalizacao = new OrdemServicoPersonalizacao(null, null, null, EntityFacadeFactory.getDWFFacade());

        setPersonalizacao(ordemServicoPersonalizacao.getModuloJava());

        try {
            setExistePersonalizacao(ordemServicoPersonalizacao.existePersonalizacao());

            try {
                // Only MGEModelException is caught here. Any other exception goes to the outer
                // catch, which leaves listaPersonalizada and the two flags after it null.
                ordemServicoPersonalizacao.listar(0, 0, false, null, null);
                setListaPersonalizada(!ordemServicoPersonalizacao.defaultResponse());
            } catch (MGEModelException e1) {
                setListaPersonalizada(true);
            }

            try {
                ordemServicoPersonalizacao.detalhes(null);
                setDetalhePersonalizado(!ordemServicoPersonalizacao.defaultResponse());
            } catch (Exception e) {
                setDetalhePersonalizado(true);
            }

            try {
                ordemServicoPersonalizacao.listaItens(0, 0, false, null, null);
                setListaItensPersonalizada(!ordemServicoPersonalizacao.defaultResponse());
            } catch (Exception e) {
                setListaItensPersonalizada(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void buildStatus() {
        setStatus(StatusOrdemServicoHelper.listStatus());
    }

    public ConfiguracaoTela getLista() {
        return lista;
    }

    public void setLista(ConfiguracaoTela lista) {
        this.lista = lista;
    }

    public ConfiguracaoTela getDetalhe() {
        return detalhe;
    }

    public void setDetalhe(ConfiguracaoTela detalhe) {
        this.detalhe = detalhe;
    }

    public ConfiguracaoTela getItens() {
        return itens;
    }

    public void setItens(ConfiguracaoTela itens) {
        this.itens = itens;
    }

    public ArrayList<ModeloOrdemServico> getModelos() {
        return modelos;
    }

    public void setModelos(ArrayList<ModeloOrdemServico> modelos) {
        this.modelos = modelos;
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

    /**
     * The getter's name differs from the field. Bean-based readers therefore see this property as
     * detalhesPersonalizado, while the setter's name gives detalhePersonalizado.
     */
    public Boolean getDetalhesPersonalizado() {
        return detalhePersonalizado;
    }

    public void setDetalhePersonalizado(Boolean detalhePersonalizado) {
        this.detalhePersonalizado = detalhePersonalizado;
    }

    public Boolean getListaItensPersonalizada() {
        return listaItensPersonalizada;
    }

    public void setListaItensPersonalizada(Boolean listaItensPersonalizada) {
        this.listaItensPersonalizada = listaItensPersonalizada;
    }

    public List<StatusOrdemServico> getStatus() {
        return status;
    }

    public void setStatus(List<StatusOrdemServico> status) {
        this.status = status;
    }
}
