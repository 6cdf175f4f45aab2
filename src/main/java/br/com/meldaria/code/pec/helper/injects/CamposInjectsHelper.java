/*
 * Builds, once when the class loads, a static registry that maps each configuration origin's
 * string form to its list of injectable dynamic fields, and serves lookups through get. Most lists
 * come from the injector classes. Three lists are built here: a technical-sheet link field, an
 * order-service status field, and an order-service detail list that stays empty. Each entry pairs
 * a field definition with an injector that computes the field's value from a primary key, a record
 * and an auxiliary map.
 */
package br.com.meldaria.code.pec.helper.injects;

import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.enums.TipoCampoEnum;
import br.com.meldaria.code.pec.helper.StatusOrdemServicoHelper;
import br.com.meldaria.code.pec.helper.StatusPedidoHelper;
import br.com.meldaria.code.pec.injects.CamposEdicaoPedidoItensInjector;
import br.com.meldaria.code.pec.injects.CamposEdicaoPedidosInjector;
import br.com.meldaria.code.pec.injects.CamposFinanceirosInjector;
import br.com.meldaria.code.pec.injects.CamposPedidosInjector;
import br.com.meldaria.code.pec.injects.CamposProdutosInjector;
import br.com.meldaria.code.pec.injects.CamposRefazerPedidosInjector;
import br.com.meldaria.code.pec.model.CampoDinamico;
import br.com.meldaria.code.pec.model.CampoDinamicoInject;
import br.com.meldaria.code.pec.model.CampoDinamicoInjector;
import br.com.meldaria.code.pec.model.CampoDinamicoValor;
import br.com.meldaria.jape.vo.DynamicVO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CamposInjectsHelper {
    /**
     * Keyed by OrigemConfigEnum.toString(), so every lookup must use that same conversion. The map
     * is a public HashMap, so any caller can change it.
     */
    public static final Map<String, List<CampoDinamicoInject>> mapCamposDinamicosInject;
    private static final List<CampoDinamicoInject> listCamposInjectListaOrdensServico;
    private static final List<CampoDinamicoInject> listCamposInjectDetalheOrdensServico;
    private static final List<CampoDinamicoInject> listCamposInjectFichaTecnica;

    public static List<CampoDinamicoInject> get(OrigemConfigEnum origem) {
        // Returns null for an origin that has no entry. A null origem throws NullPointerException
        // when toString is called.
        return mapCamposDinamicosInject.get(origem.toString());
    }

    static {
        mapCamposDinamicosInject = new HashMap<>();
        listCamposInjectListaOrdensServico = new ArrayList<>();
        // Nothing is ever added to this list, so DETALHE_OS maps to an empty list.
        listCamposInjectDetalheOrdensServico = new ArrayList<>();
        listCamposInjectFichaTecnica = new ArrayList<>();

        listCamposInjectFichaTecnica.add(new CampoDinamicoInject(
                new CampoDinamico(BigDecimal.valueOf(-1L), OrigemConfigEnum.FICHA_TECNICA, "LINKFICHATEC", "Link Ficha técnica", TipoCampoEnum.TEXTO.getSigla(), null),
                new CampoDinamicoInjector() {
                    @Override
                    public CampoDinamicoValor injectValue(Object pk, DynamicVO produtoVO, Map<String, Object> auxiliar) {
                        // A null record yields a value with null content instead of failing.
                        return new CampoDinamicoValor(BigDecimal.valueOf(-1), OrigemConfigEnum.FICHA_TECNICA, produtoVO == null ? null : produtoVO.asString("LINKFICHATEC"), "LINKFICHATEC");
                    }
                }));

        try {
            // The result is discarded. If this call throws, control jumps to the catch below and
            // the status field is never added, so LISTA_OS then maps to an empty list.
            StatusPedidoHelper.listStatusKeyValue();
            listCamposInjectListaOrdensServico.add(new CampoDinamicoInject(
                    new CampoDinamico(BigDecimal.valueOf(-1L), OrigemConfigEnum.LISTA_OS, "STATUS", "Status", TipoCampoEnum.TEXTO.getSigla(), StatusOrdemServicoHelper.listStatusKeyValue(true)),
                    new CampoDinamicoInjector() {
                        @Override
                        public CampoDinamicoValor injectValue(Object pk, DynamicVO ordemServicoVO, Map<String, Object> auxiliar) {
                            try {
                                // pk must be a BigDecimal, and the stored value is the ordem of
                                // the status found for it. A failed cast or lookup is printed and
                                // null is returned, so the caller gets null for this field instead
                                // of an exception.
                                return new CampoDinamicoValor(BigDecimal.valueOf(-1L), OrigemConfigEnum.LISTA_OS, StatusOrdemServicoHelper.findStatusOrdemServico((BigDecimal) pk).getOrdem(), "STATUS");
                            } catch (Exception e) {
                                e.printStackTrace();
                                return null;
                            }
                        }
                    }));
        } catch (Exception e) {
            // Catching here keeps class initialization from failing, so the map registrations
            // below still run.
            e.printStackTrace();
        }

        // HashMap.put stores the injector classes' lists by reference, so later changes to those
        // lists show through this map.
        mapCamposDinamicosInject.put(OrigemConfigEnum.LISTA_PEDIDO.toString(), CamposPedidosInjector.LISTA_CAMPOS_PEDIDOS);
        mapCamposDinamicosInject.put(OrigemConfigEnum.DETALHE_PEDIDO.toString(), CamposPedidosInjector.LISTA_CAMPOS_PEDIDOS_DETALHE);
        mapCamposDinamicosInject.put(OrigemConfigEnum.LISTA_OS.toString(), listCamposInjectListaOrdensServico);
        mapCamposDinamicosInject.put(OrigemConfigEnum.DETALHE_OS.toString(), listCamposInjectDetalheOrdensServico);
        mapCamposDinamicosInject.put(OrigemConfigEnum.DETALHE_PEDIDO_ITENS.toString(), CamposPedidosInjector.LISTA_CAMPOS_PEDIDOS_DETALHE_ITENS);
        mapCamposDinamicosInject.put(OrigemConfigEnum.FICHA_TECNICA.toString(), listCamposInjectFichaTecnica);
        mapCamposDinamicosInject.put(OrigemConfigEnum.LISTA_FINANCEIRO.toString(), CamposFinanceirosInjector.LISTA_CAMPOS_FINANCEIRO);
        mapCamposDinamicosInject.put(OrigemConfigEnum.NOVO_PEDIDO.toString(), CamposProdutosInjector.LISTA_CAMPOS_PRODUTOS);
        mapCamposDinamicosInject.put(OrigemConfigEnum.ITENS_ACAO_REFAZER_PEDIDO.toString(), CamposRefazerPedidosInjector.LISTA_CAMPOS_PRODUTOS);
        mapCamposDinamicosInject.put(OrigemConfigEnum.ITENS_EDICAO_PEDIDO.toString(), CamposEdicaoPedidoItensInjector.LISTA_CAMPOS_PRODUTOS_EDICAO);
        mapCamposDinamicosInject.put(OrigemConfigEnum.CABECALHO_PEDIDO_EDICAO.toString(), CamposEdicaoPedidosInjector.LISTA_CAMPOS_PEDIDOS_DETALHE);
    }
}
