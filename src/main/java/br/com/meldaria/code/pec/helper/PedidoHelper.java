/*
 * Static helpers for orders: creating an order note, buying again from an existing note, listing
 * order items and placed orders one page at a time, repricing the items of an order, and approving
 * or denying orders that await release. Note creation first runs a customization hook and falls
 * back to a model note plus the order rules only when the hook asks for the default flow. Most
 * methods open a JapeSession and take the JDBC wrapper from the DWF facade, closing both in
 * finally, so nested calls each hold their own session. The configuration readers catch
 * exceptions, print them, and return false or a partly filled map.
 */
package br.com.meldaria.code.pec.helper;

import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.enums.StatusLiberacaoNotaEnum;
import br.com.meldaria.code.pec.helper.nota.LancarNotaHelper;
import br.com.meldaria.code.pec.lancamentonota.NovoPedidoRegras;
import br.com.meldaria.code.pec.model.LancarPedido;
import br.com.meldaria.code.pec.model.PedidoRealizado;
import br.com.meldaria.code.pec.model.Produto;
import br.com.meldaria.code.pec.personalizacao.NovoPedidoPersonalizacao;
import br.com.meldaria.code.pec.services.PECPedidosSPBean;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.code.pec.utils.CalculoUtils;
import br.com.meldaria.code.pec.utils.PageResponse;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.labs.homologacao.InspetorUtils;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.google.gson.JsonObject;
import com.meldaria.util.JdbcUtils;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no state; every method is static and reads or writes through JapeFactory DAOs, BancoUtils
 * or native SQL files loaded relative to PECPedidosSPBean.
 */
public class PedidoHelper {

    /**
     *
     * @param codUsu     - Código do usuário que está criando o pedido
     * @param codParc    - Código do parceiro associado ao pedido
     * @param codCtt     - Código do contato associado ao pedido
     * @param lancarPedido - Objeto que representa o pedido a ser lançado
     * @return BigDecimal representando o código da nota fiscal gerada
     * @throws Exception Caso ocorra algum erro durante o processo
     */
    public static BigDecimal gerarNotaPedido(BigDecimal codUsu, BigDecimal codParc, BigDecimal codCtt, LancarPedido lancarPedido, BigDecimal nuNotaOrg) throws Exception {
        JapeSession.SessionHandle hnd = null;
        JdbcWrapper jdbc = null;

        try {
            hnd = JapeSession.open();
            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfFacade.getJdbcWrapper();
            // The customization receives the user, partner, contact and facade, and lancar runs
            // before any standard step, so it can create the note on its own.
            NovoPedidoPersonalizacao personalizacao = new NovoPedidoPersonalizacao(codUsu, codParc, codCtt, dwfFacade);

            BigDecimal nuNotaPersonalizacao = personalizacao.lancar(lancarPedido);


            // When the customization does not ask for the default response, its note number is
            // returned as is and the model-note flow below is skipped; the finally block still
            // closes the session.
            if (!personalizacao.defaultResponse()) {
                return nuNotaPersonalizacao;
            }

            // Reads the model note from a system parameter; getModeloNotaPedido returns zero
            // instead of throwing when the parameter cannot be read.
            BigDecimal nuNotaModelo = PreferenciasSistemaHelper.getModeloNotaPedido();

            // Both branches build the same rules object from the order and model note; only when
            // nuNotaOrg is not null is it passed as a fourth constructor argument.
            LancarNotaHelper lancarNotaHelper = nuNotaOrg == null ? new LancarNotaHelper(nuNotaModelo, codParc, new NovoPedidoRegras(codUsu, codParc, codCtt, lancarPedido, nuNotaModelo)) : new LancarNotaHelper(nuNotaModelo, codParc, new NovoPedidoRegras(codUsu, codParc, codCtt, lancarPedido, nuNotaModelo), nuNotaOrg);
            // The helper is driven in a fixed sequence: header first, then the order items, then
            // lancar, which returns the number of the generated note.
            lancarNotaHelper.inicializarCabecalho();

            lancarNotaHelper.inicializarItens(lancarPedido.getItens(), true, true);

            BigDecimal nuNotaGerada = lancarNotaHelper.lancar();

            return nuNotaGerada;
        } finally {
            JdbcWrapper.closeSession(jdbc);
            JapeSession.close(hnd);
        }
    }

    /**
     *
     * @param codUsu  - Código do usuário que está criando o pedido
     * @param codParc - Código do parceiro associado ao pedido
     * @param codCtt  - Código do contato associado ao pedido
     * @param nuNota - Código numérico da nota que está sendo usada como modelo para o pedido
     * @return BigDecimal - Código da nota - pedido gerado
     * @throws Exception Caso ocorra algum erro durante o processo
     */
    public static BigDecimal comprarNovamente(BigDecimal codUsu, BigDecimal codParc, BigDecimal codCtt, BigDecimal nuNota, BigDecimal nuNotaOrg) throws Exception {
        JapeSession.SessionHandle hnd = null;
        JdbcWrapper jdbc = null;

        try {
            hnd = JapeSession.open();
            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfFacade.getJdbcWrapper();
            // The order is rebuilt from the stored note's item rows, but the user, partner and
            // contact come from the caller, not from the original note.
            LancarPedido pedido = buscarPedidoId(nuNota);
            // Delegates to gerarNotaPedido, so the customization hook and the model-note rules
            // apply to re-purchases exactly as to new orders.
            BigDecimal nuNotaPed = gerarNotaPedido(codUsu, codParc, codCtt, pedido, nuNotaOrg);


            return nuNotaPed;
        } finally {
            JdbcWrapper.closeSession(jdbc);
            JapeSession.close(hnd);
        }
    }

    /**
     *
     * @param nuNota - Código numérico da nota relacionada ao pedido
     * @return LancarPedido - Objeto que representa o pedido encontrado
     * @throws Exception Caso ocorra algum erro durante o processo
     */
    private static LancarPedido buscarPedidoId(BigDecimal nuNota) throws Exception {
        // Only the item list of the returned order is filled; every other field keeps the value
        // from the default constructor.
        LancarPedido pedido = new LancarPedido();
        JapeSession.SessionHandle hnd = null;
        JdbcWrapper jdbc = null;
        EntityFacade dwf = null;
        try {
            hnd = JapeSession.open();
            dwf = EntityFacadeFactory.getDWFFacade();
            jdbc = dwf.getJdbcWrapper();
            jdbc.openSession();

            JsonObject pedidoJson = new JsonObject();
            JapeFactory.dao("CabecalhoNota").findByPK(nuNota);
            // Each item row of the note becomes an order item with its product code and negotiated
            // quantity; a note with no items yields an order with no items.
            Collection<DynamicVO> itensNotaVO = JapeFactory.dao("ItemNota").find("NUNOTA = (?)", nuNota);
            for (DynamicVO itemNotaVO : itensNotaVO) {
                pedido.getItens().add(new LancarPedido.ItensPedido(itemNotaVO.asBigDecimal("CODPROD"), itemNotaVO.asBigDecimal("QTDNEG")));
            }
            return pedido;
        } finally {
            JdbcWrapper.closeSession(jdbc);
            JapeSession.close(hnd);
        }
    }

    public static PageResponse<Produto> listaItensPedido(BigDecimal codParc, BigDecimal nuNota, int page, int size) throws Exception {

        JapeSession.SessionHandle hnd = null;
        NativeSql listaItensPedidosSql = null;
        ResultSet listaItensPedidosRs = null;
        JdbcWrapper jdbc = null;
        List<Produto> pedidos = new ArrayList<>();
        int numberOfElements = 0;
        try {
            hnd = JapeSession.open();
            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfFacade.getJdbcWrapper();
            jdbc.openSession();
            // Turns the caller's zero-based page into a one-based one; both branches add one, e.g.
            // 0 becomes 1 and 2 becomes 3.
            page = page == 0 ? 1 : page + 1;
            // Oracle and SQL Server read different SQL files, since the row-window query is
            // written per database.
            listaItensPedidosSql = new NativeSql(jdbc, PECPedidosSPBean.class, InspetorUtils.isOracleDb() ? "PedidoHelper_queListaItensPedido.sql" : "PedidoHelper_queListaItensPedidoSQLServer.sql");
            listaItensPedidosSql.setNamedParameter("NUNOTA", nuNota);
            listaItensPedidosSql.setNamedParameter("CODPARC", codParc);

            // Row bounds for the query window, e.g. page 0 and size 10 become page 1, giving ROW_1
            // = 11 and ROW_2 = 1.
            listaItensPedidosSql.setNamedParameter("ROW_1", page * size + 1);
            listaItensPedidosSql.setNamedParameter("ROW_2", (page - 1) * size + 1);

            listaItensPedidosRs = listaItensPedidosSql.executeQuery();

            while (listaItensPedidosRs.next()) {

                Produto produto = new Produto();
                produto.setCodProd(listaItensPedidosRs.getBigDecimal("CODPROD"));
                produto.setDescricao(listaItensPedidosRs.getString("DESCRPROD"));
                produto.setUnidade(listaItensPedidosRs.getString("UNIDADE"));
                produto.setQuantidade(listaItensPedidosRs.getBigDecimal("QUANTIDADE"));
                produto.setValor(listaItensPedidosRs.getBigDecimal("VLRUNIT"));
                produto.setValorTotal(listaItensPedidosRs.getBigDecimal("VLRTOT"));

                pedidos.add(produto);
                // Each row carries the total count of matching items; the last row read wins, and
                // an empty result leaves the count at 0.
                numberOfElements = listaItensPedidosRs.getInt("TOTALELEMENTS");
            }
            JdbcUtils.closeResultSet(listaItensPedidosRs);
        } finally {
            JdbcWrapper.closeSession(jdbc);
            JapeSession.close(hnd);
        }
        // Subtracting one gives back the zero-based page number the caller sent.
        return new PageResponse<>(pedidos, numberOfElements, page - 1, size);


    }

    //PEDIDOS - BUSCAR PEDIDO
    public static ArrayList<Produto> carregarItensPedidosPrecosAtualizados(BigDecimal codParc, BigDecimal codContato, BigDecimal nuNota) throws Exception {
        JapeSession.SessionHandle hnd = null;
        NativeSql listaItensPedidosSql = null;
        ResultSet listaItensPedidosRs = null;
        JdbcWrapper jdbc = null;
        ArrayList<Produto> produtosPedidos = new ArrayList<>();
        try {
            hnd = JapeSession.open();
            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfFacade.getJdbcWrapper();
            jdbc.openSession();
            // The partner's price table is looked up once, and the same price parameters are
            // reused for every item row.
            BigDecimal codTab = ConsultaTabelaPrecoProdutoHelper.findTabelaPreco(codParc);
            ConsultaTabelaPrecoProdutoHelper.ParamCalculoPreco paramCalculoPreco = new ConsultaTabelaPrecoProdutoHelper.ParamCalculoPreco(codTab, codParc);
            listaItensPedidosSql = new NativeSql(jdbc, PECPedidosSPBean.class, "PedidoHelper_queCarregarItensPedidosPrecosAtualizados.sql");
            listaItensPedidosSql.setNamedParameter("NUNOTA", nuNota);
            listaItensPedidosSql.setNamedParameter("CODPARC", codParc);
            listaItensPedidosSql.setNamedParameter("CODCTT", codContato);
            listaItensPedidosSql.setNamedParameter("CODTAB", codTab);

            listaItensPedidosRs = listaItensPedidosSql.executeQuery();

            while (listaItensPedidosRs.next()) {
                Produto produto = new Produto(listaItensPedidosRs);
                produto.setQuantidade(listaItensPedidosRs.getBigDecimal("QUANTIDADE"));
                // The unit price is recomputed from the current table for the product, local and
                // control of the row rather than taken from the stored note.
                produto.setValor(ConsultaTabelaPrecoProdutoHelper.calculaPrecoDinamico(produto.getCodProd(), listaItensPedidosRs.getBigDecimal("CODLOCAL"), listaItensPedidosRs.getString("CONTROLE"), paramCalculoPreco));
                // Line total = quantity × recomputed price, e.g. 3 units at 2.50 give 7.50.
                produto.setValorTotal(CalculoUtils.multiplicacao(produto.getQuantidade(), produto.getValor()));

                produtosPedidos.add(produto);
            }
            JdbcUtils.closeResultSet(listaItensPedidosRs);
        } finally {
            JdbcWrapper.closeSession(jdbc);
            JapeSession.close(hnd);
        }
        return produtosPedidos;
    }

    /**
     * Reads the configuration row with key 1 and the partner; release applies only when both rows
     * exist and both have USALIBPED set, otherwise false.
     */
    public static boolean usaLiberacaoPedidos(BigDecimal codCfg, BigDecimal codParc) throws Exception {

        JapeWrapper configDAO = JapeFactory.dao("PecConfiguracaoPedidos");
        DynamicVO configVO = configDAO.findByPK(BigDecimal.ONE);

        JapeWrapper parceirosDAO = JapeFactory.dao("Parceiro");
        DynamicVO parceiroVO = parceirosDAO.findByPK(codParc);

        if (configVO != null && parceiroVO != null) {
            return configVO.asBoolean("USALIBPED") && parceiroVO.asBoolean("USALIBPED");
        }

        return false;
    }

    /**
     * Same test as usaLiberacaoPedidos, plus the contact found by the composite key contact, user
     * and partner, which must exist and have LIBPED set.
     */
    public static boolean usaLiberacaoPedidosConfigAndParceiro(BigDecimal codCfg, BigDecimal codCtt, BigDecimal codUsu, BigDecimal codParc) throws Exception {

        JapeWrapper configDAO = JapeFactory.dao("PecConfiguracaoPedidos");
        DynamicVO configVO = configDAO.findByPK(BigDecimal.ONE);

        JapeWrapper contatosDAO = JapeFactory.dao("PecContato");
        DynamicVO contatoVO = contatosDAO.findByPK(codCtt, codUsu, codParc);

        JapeWrapper parceirosDAO = JapeFactory.dao("Parceiro");
        DynamicVO parceiroVO = parceirosDAO.findByPK(codParc);

        if (configVO != null && contatoVO != null && parceiroVO != null) {
            return configVO.asBoolean("USALIBPED") && contatoVO.asBoolean("LIBPED") && parceiroVO.asBoolean("USALIBPED");
        }

        return false;
    }

    //Listar Pedidos realizados
    public static PageResponse<PedidoRealizado> listarPedidosPedidosRealizados(BigDecimal codParc, int page, int size) throws Exception {

        JapeSession.SessionHandle hnd = null;
        NativeSql listaPedidosPedidosSql = null;
        ResultSet listaItensPedidosRs = null;
        JdbcWrapper jdbc = null;
        List<PedidoRealizado> pedidosRealizados = new ArrayList<>();
        int numberOfElements = 0;
        try {
            hnd = JapeSession.open();
            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfFacade.getJdbcWrapper();
            jdbc.openSession();
            // Same zero-based to one-based page shift as listaItensPedido; the row bounds below
            // follow the same formula.
            page = page == 0 ? 1 : page + 1;
            listaPedidosPedidosSql = new NativeSql(jdbc, PECPedidosSPBean.class, InspetorUtils.isOracleDb() ? "PedidoHelper_queListaPedidosRealizados.sql" : "PedidoHelper_queListaPedidosRealizadosSQLServer.sql");

            listaPedidosPedidosSql.setNamedParameter("CODPARC", codParc);

            listaPedidosPedidosSql.setNamedParameter("ROW_1", page * size + 1);
            listaPedidosPedidosSql.setNamedParameter("ROW_2", (page - 1) * size + 1);

            //Filtrar pelo campo customizado PECORC
            if (!PreferenciasSistemaHelper.utilizaOrcamento() || !PreferenciasSistemaHelper.listaOrcamentos()) {
                BancoUtils.insertNamedParameter(listaPedidosPedidosSql, "PECORC", "S");
            }

            listaItensPedidosRs = listaPedidosPedidosSql.executeQuery();

            while (listaItensPedidosRs.next()) {

                PedidoRealizado pedido = new PedidoRealizado(listaItensPedidosRs);

                pedidosRealizados.add(pedido);
                // As in listaItensPedido, the total comes from the last row read, and stays 0 when
                // nothing matches.
                numberOfElements = listaItensPedidosRs.getInt("TOTALELEMENTS");
            }
            JdbcUtils.closeResultSet(listaItensPedidosRs);
        } finally {
            JdbcWrapper.closeSession(jdbc);
            JapeSession.close(hnd);
        }
        return new PageResponse<>(pedidosRealizados, numberOfElements, page - 1, size);


    }

    //Aprovação de Liberação de pedidos
    public static StatusLiberacaoNotaEnum aprovarPedido(BigDecimal nuNota) throws Exception {
        // A note that cannot be found raises a model exception before any status check.
        DynamicVO pedidoVO = (DynamicVO) BancoUtils.findEntityVO("CabecalhoNota", nuNota);
        if (pedidoVO == null) {
            throw new MGEModelException("Pedido nÃ£o encontrado.");
        }
        StatusLiberacaoNotaEnum status = StatusLiberacaoNotaEnum.getStatusBySigla(pedidoVO.asString("PECSTATUSLIB"));
        // Only a PENDENTE order can move; any other status, including one whose sigla is unknown
        // to the enum, raises an exception and nothing is written.
        if (!StatusLiberacaoNotaEnum.PENDENTE.equals(status)) {
            throw new MGEModelException("Esse pedido nÃ£o pode ser aprovado.");
        }
        Map<String, Object> campos = new HashMap<>();
        campos.put("PECSTATUSLIB", StatusLiberacaoNotaEnum.APROVADO.getSigla());
        // Only the PECSTATUSLIB field of the header is updated, set to the sigla of APROVADO.
        BancoUtils.atualizar("CabecalhoNota", nuNota, campos);
        return StatusLiberacaoNotaEnum.APROVADO;
    }

    public static StatusLiberacaoNotaEnum negarPedido(BigDecimal nuNota) throws Exception {
        DynamicVO pedidoVO = (DynamicVO) BancoUtils.findEntityVO("CabecalhoNota", nuNota);
        if (pedidoVO == null) {
            throw new MGEModelException("Pedido nÃ£o encontrado.");
        }
        // Mirrors aprovarPedido: only a PENDENTE order can be denied, and it is then set to the
        // sigla of NEGADO.
        StatusLiberacaoNotaEnum status = StatusLiberacaoNotaEnum.getStatusBySigla(pedidoVO.asString("PECSTATUSLIB"));
        if (!StatusLiberacaoNotaEnum.PENDENTE.equals(status)) {
            throw new MGEModelException("Esse pedido nÃ£o pode ser negado.");
        }
        Map<String, Object> campos = new HashMap<>();
        campos.put("PECSTATUSLIB", StatusLiberacaoNotaEnum.NEGADO.getSigla());
        BancoUtils.atualizar("CabecalhoNota", nuNota, campos);
        return StatusLiberacaoNotaEnum.NEGADO;
    }

    public static boolean formularioNovoPedidoConfigurado(BigDecimal codCfg) throws Exception {

        // True when the configuration has at least one form-field row with origin NOVO_PEDIDO,
        // false for none.
        Collection<DynamicVO> camposFormularioVO = JapeFactory.dao("PecCamposFormularioPedido").find("CODCFG = ? AND ORIGEM = 'NOVO_PEDIDO'", codCfg);

        return camposFormularioVO.size() > 0;

    }

    public static Boolean exibeRelatorios() {
        Boolean exibirColunaRelatorios = false;
        try {
            // Reads configuration 1 and its active reports with origin LISTA_PEDIDO; the column is
            // shown only when EXBRELATORIO is set and at least one such report exists.
            DynamicVO configVO = JapeFactory.dao("PecConfiguracaoPedidos").findOne("CODCPD = (?)", BigDecimal.ONE);
            Collection<DynamicVO> relatoriosConfigurados = JapeFactory.dao("PecRelatorios").find("CODCFG = (?) AND ORIGEM = (?) AND ATIVO = 'S'", BigDecimal.ONE, OrigemConfigEnum.LISTA_PEDIDO.getChave());

            if(configVO.asBoolean("EXBRELATORIO") && relatoriosConfigurados.size() > 0){
                return true;
            }


        } catch (Exception e) {
            // Any failure, including a missing configuration row, is printed and the method
            // returns false.
            e.printStackTrace();
        }


        return exibirColunaRelatorios;
    }

    public static HashMap<String, Object> customConfig() {
        HashMap<String, Object> map = new HashMap<>();

        try {
            JapeWrapper configPedidosDAO = JapeFactory.dao("PecConfiguracaoPedidos");
            // Both configurations are taken from the row with the highest key of their tables.
            DynamicVO configPedidosVO = configPedidosDAO.findOne("CODCPD = (SELECT MAX(CODCPD) FROM PECCPD )");

            JapeWrapper configNovoPedidosDAO = JapeFactory.dao("PecConfiguracaoNovoPedido");
            DynamicVO configNovoPedidosVO = configNovoPedidosDAO.findOne("CODNPD = (SELECT MAX(CODNPD) FROM PECNPD )");

            map.put("PLACEPED", configPedidosVO.asString("PLACEPED"));
            map.put("PLACEPROD", configNovoPedidosVO.asString("PLACEHOLDER"));
            // View mode: grid and image both set give "A", grid alone gives "G", and anything else
            // gives "I".
            if (configNovoPedidosVO.asBoolean("MODOGRID") && configNovoPedidosVO.asBoolean("MODOIMAGEM")) {
                map.put("MODOVISU", "A");
            } else if (configNovoPedidosVO.asBoolean("MODOGRID")) {
                map.put("MODOVISU", "G");
            } else {
                map.put("MODOVISU", "I");
            }
            map.put("USAOBS", configNovoPedidosVO.asBoolean("USAOBS"));
            map.put("PLACEOBS", configNovoPedidosVO.asString("PLACEOBS"));

        } catch (Exception e) {
            // On a failure the map is returned with only the keys put before it, or empty when the
            // first lookup fails.
            e.printStackTrace();
        }

        return map;
    }

}
