/*
 * Describes each configurable screen or listing. Each constant ties a lookup key to an entity
 * instance, its table, its primary-key column, a short code and the entity that stores the
 * configuration. getOrigemByChave turns a stored key back into a constant by testing keys one by
 * one in a fixed order. The getters expose the seven values given to each constant.
 */
package br.com.meldaria.code.pec.enums;

public enum OrigemConfigEnum {
    /**
     * Constructor order is key, description, instance, table, primary-key column, code, then
     * configuration instance. Several constants leave later values null, so callers must check
     * before using them.
     */
    LISTA_PEDIDO("LISTAPEDIDO", "Listagem de pedidos", "CabecalhoNota", "TGFCAB", "NUNOTA", "LP", "PecConfiguracaoPedidos"),
    DETALHE_PEDIDO("DETALHEPED", "Detalhe de pedidos", "CabecalhoNota", "TGFCAB", "NUNOTA", "DP", "PecConfiguracaoPedidos"),
    LISTA_FINANCEIRO("LISTAFINANCEIRO", "Listagem financeiro", "Financeiro", "TGFFIN", "NUFIN", "LF", "PecConfiguracaoFinanceiro"),
    LISTA_OS("LISTAOS", "Lista OS", "OrdemServico", "TCSOSE", "NUMOS", "LO", "PecConfiguracaoOS"),
    DETALHE_OS("DETALHEOS", "Detalhe OS", "OrdemServico", "TCSOSE", "NUMOS", "DO", "PecConfiguracaoOS"),
    LISTA_ITEM_OS("LISTAITEMOS", "Lista item OS", "ItemOrdemServico", "TCSITE", "NUMITEM", "LIO", "PecConfiguracaoOS"),
    DETALHE_PEDIDO_ITENS("DETALHEPEDPROD", "Listagem de intens do pedido", "ItemNota", "TGFITE", "SEQUENCIA", "LI", "PecConfiguracaoPedidos"),
    FICHA_TECNICA("LISTAFICHATEC", "Listagem ficha técnica", "Produto", "TGFPRO", "CODPROD", "FT","PecConfiguracaoFichaTecnica"),
    /**
     * SERIES_OS has no configuration instance, so getInstanciaConfiguracao returns null for it.
     */
    SERIES_OS("LISTASERIES", "Listagem de séires", "Imobilizado", "TCIBEM", "CODBEM", "LS", null),
    NOVO_PEDIDO("LISTAPROD", "Listagem de produtos (novo pedido)", "Produto", "TGFPRO", "CODPROD", "LN", "PecConfiguracaoPedidos"),
    /**
     * These two constants carry only a key and a description; every other getter returns null for
     * them.
     */
    LISTA_PROD_CONTRATO("LISTAPRODCONT", "Listagem de produtos contrato", null, null, null, null, null),
    LISTA_OPCOES_OS("LISTAOPCOS", "Listagem de oções OS", null, null, null, null, null),
    /**
     * CAMPOS_FORM_PED has an instance and a table but no primary-key column, code or configuration
     * instance.
     */
    CAMPOS_FORM_PED("LISTLANCPED", "Listagem campos formulário lançamento pedido", "CabecalhoNota", "TGFCAB", null, null, null),
    LISTA_RELATORIOS("RELATORIO", "Listagem de relatorios", "PecConfiguracaoRelatorio", "PECREL", "NURFE", null, "PecConfiguracaoRelatorio"),
    /**
     * ITENS_ACAO_REFAZER_PEDIDO and ITENS_EDICAO_PEDIDO share the key LISTAPROD with NOVO_PEDIDO.
     * Looking up that key returns NOVO_PEDIDO, so these two are reachable only by direct
     * reference.
     */
    ITENS_ACAO_REFAZER_PEDIDO("LISTAPROD", "Itens ação Refazer pedido", "Produto", "TGFPRO", "CODPROD", "IAREFPED", "PecConfiguracaoPedidos"),
    ITENS_EDICAO_PEDIDO("LISTAPROD", "Itens Edição pedido", "Produto", "TGFPRO", "CODPROD", "IEDITPED", "PecConfiguracaoPedidos"),
    CABECALHO_PEDIDO_EDICAO("CABPEDIDOEDIT", "Cabeçalho Pedido Edição", "CabecalhoNota", "TGFCAB", "NUNOTA", "CABEDITPED", "PecConfiguracaoPedidos"),
    /**
     * LISTA_ORCAMENTO and DETALHE_ORCAMENTO reuse the code LP of LISTA_PEDIDO, and
     * DETALHE_ORCAMENTO_ITENS reuses LI of DETALHE_PEDIDO_ITENS, so a code alone cannot tell these
     * apart.
     */
    LISTA_ORCAMENTO("LISTAORCAMENTO", "Listagem de orcamentos", "CabecalhoNota", "TGFCAB", "NUNOTA", "LP", "PecConfiguracaoPedidos"),
    DETALHE_ORCAMENTO("DETALHEORC", "Detalhe de orcamentos", "CabecalhoNota", "TGFCAB", "NUNOTA", "LP", "PecConfiguracaoPedidos"),
    DETALHE_ORCAMENTO_ITENS("DETALHEORCITEM", "Listagem de itens do orcamento", "ItemNota", "TGFITE", "SEQUENCIA", "LI", "PecConfiguracaoPedidos"),
    CONSTRUTO_TELAS("LISTATELAS", "Listagem campos do construtor de telas", null, null, null, null, null);

    private String chave;
    private String descricao;
    private String instancia;
    private String nomeTabela;
    private String nomePk;
    private String sigla;
    private String instanciaConfiguracao;

    OrigemConfigEnum(String chave, String descricao, String instancia, String nomeTabela, String nomePk, String sigla, String instanciaConfiguracao) {
        this.chave = chave;
        this.descricao = descricao;
        this.instancia = instancia;
        this.nomeTabela = nomeTabela;
        this.nomePk = nomePk;
        this.sigla = sigla;
        this.instanciaConfiguracao = instanciaConfiguracao;
    }




    /**
     * Each constant's key is the receiver of equals, so a null argument matches nothing and
     * returns null. Matching is exact: LISTAOS returns LISTA_OS, but listaos returns null. Only
     * the keys tested here resolve. LISTAPRODCONT, LISTAOPCOS, LISTLANCPED, RELATORIO and
     * CABPEDIDOEDIT, like any unknown string, return null.
     */
    public static OrigemConfigEnum getOrigemByChave(String chave) {
        if (LISTA_PEDIDO.getChave().equals(chave)) {
            return LISTA_PEDIDO;
        } else if (DETALHE_PEDIDO.getChave().equals(chave)) {
            return DETALHE_PEDIDO;
        } else if (LISTA_FINANCEIRO.getChave().equals(chave)) {
            return LISTA_FINANCEIRO;
        } else if (LISTA_OS.getChave().equals(chave)) {
            return LISTA_OS;
        } else if (DETALHE_OS.getChave().equals(chave)) {
            return DETALHE_OS;
        } else if (LISTA_ITEM_OS.getChave().equals(chave)) {
            return LISTA_ITEM_OS;
        }else if (DETALHE_PEDIDO_ITENS.getChave().equals(chave)) {
            return DETALHE_PEDIDO_ITENS;
        }else if (FICHA_TECNICA.getChave().equals(chave)) {
            return FICHA_TECNICA;
        }else if (SERIES_OS.getChave().equals(chave)) {
            return SERIES_OS;
        }else if (NOVO_PEDIDO.getChave().equals(chave)) {
            return NOVO_PEDIDO;
        }else if (LISTA_ORCAMENTO.getChave().equals(chave)) {
            return LISTA_ORCAMENTO;
        }else if (DETALHE_ORCAMENTO.getChave().equals(chave)) {
            return DETALHE_ORCAMENTO;
        }else if (DETALHE_ORCAMENTO_ITENS.getChave().equals(chave)) {
            return DETALHE_ORCAMENTO_ITENS;
        }else if (CONSTRUTO_TELAS.getChave().equals(chave)) {
            return CONSTRUTO_TELAS;
        }
        return null;
    }

    public String getChave() {
        return chave;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getInstancia() {
        return instancia;
    }

    public String getNomePk() {
        return nomePk;
    }

    public String getNomeTabela() {
        return nomeTabela;
    }

    public String getSigla() {
        return sigla;
    }

    public String getInstanciaConfiguracao() {
        return instanciaConfiguracao;
    }
}
