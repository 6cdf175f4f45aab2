/*
 * Builds three static registries of dynamic order fields. Each entry pairs a CampoDinamico
 * description with an anonymous injector that computes that field's value from the record's key,
 * its DynamicVO and an auxiliary map. The registries are filled once, in the static initializer,
 * when the class is first loaded. Any database reads made during registration, such as the status
 * list and the attachment flag, therefore reflect the data at that moment. Two private helpers
 * read the attachment setting and the attachments through native SQL. Each helper releases its
 * statement, result set and session in a finally block.
 */
package br.com.meldaria.code.pec.injects;

import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.enums.TipoCampoEnum;
import br.com.meldaria.code.pec.helper.LancarOrcamentoHelper;
import br.com.meldaria.code.pec.helper.PedidoHelper;
import br.com.meldaria.code.pec.helper.PreferenciasSistemaHelper;
import br.com.meldaria.code.pec.helper.RelatorioHelper;
import br.com.meldaria.code.pec.helper.StatusPedidoHelper;
import br.com.meldaria.code.pec.model.CampoDinamico;
import br.com.meldaria.code.pec.model.CampoDinamicoInject;
import br.com.meldaria.code.pec.model.CampoDinamicoInjector;
import br.com.meldaria.code.pec.model.CampoDinamicoValor;
import br.com.meldaria.code.pec.model.KeyValueObject;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.JdbcUtils;
import com.meldaria.util.StringUtils;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CamposPedidosInjector {
    /**
     * Order-list fields with ids -1 to -4. Each injector builds its value with the same id and key
     * as its own CampoDinamico.
     */
    public final static List<CampoDinamicoInject> LISTA_CAMPOS_PEDIDOS = new ArrayList<CampoDinamicoInject>();
    /**
     * Order-detail fields with ids -3 to -6. The ids -3 and -4 also appear in the list registry,
     * so an id is unique only within one registry; at -3 the key also differs (ANEXOS here,
     * PERMITE_EDICAO there).
     */
    public final static List<CampoDinamicoInject> LISTA_CAMPOS_PEDIDOS_DETALHE = new ArrayList<CampoDinamicoInject>();
    /**
     * Order-item fields; the only entry is DESCRPROD with id 1.
     */
    public final static List<CampoDinamicoInject> LISTA_CAMPOS_PEDIDOS_DETALHE_ITENS = new ArrayList<CampoDinamicoInject>();

    static {
        // The STATUS registration sits inside its own try. If loading the statuses throws, STATUS
        // is not added, RELATORIO becomes the first list entry, and the rest of the initializer
        // still runs.
        try {
            // Runs before StatusPedidoHelper.LISTA_STATUS is read as the field's options in the
            // next statement.
            StatusPedidoHelper.listStatusKeyValue();
            LISTA_CAMPOS_PEDIDOS.add(
                    new CampoDinamicoInject(new CampoDinamico(BigDecimal.valueOf(-1), OrigemConfigEnum.LISTA_PEDIDO, "STATUS", "Status", TipoCampoEnum.TEXTO.getSigla(), StatusPedidoHelper.LISTA_STATUS, StatusPedidoHelper.exibir()),
                            new CampoDinamicoInjector() {
                                @Override
                                public CampoDinamicoValor injectValue(Object pk, DynamicVO pedidoVO, Map<String, Object> auxiliar) {
                                    // The key is cast to BigDecimal and its status is looked up.
                                    // The value is that status's ordem, not its name. If the cast
                                    // or the lookup fails, the stack trace is printed and null is
                                    // returned instead of a value.
                                    try {
                                        return new CampoDinamicoValor(BigDecimal.valueOf(-1), OrigemConfigEnum.LISTA_PEDIDO, StatusPedidoHelper.findStatusPedido((BigDecimal) pk).getOrdem(), "STATUS");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return null;
                                }
                            })
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        LISTA_CAMPOS_PEDIDOS.add(
                new CampoDinamicoInject(new CampoDinamico(BigDecimal.valueOf(-2), OrigemConfigEnum.LISTA_PEDIDO, "RELATORIO", "Relatórios", TipoCampoEnum.TEXTO.getSigla(), null, PedidoHelper.exibeRelatorios()),
                        new CampoDinamicoInjector() {
                            @Override
                            public CampoDinamicoValor injectValue(Object pk, DynamicVO dynamicVO, Map<String, Object> auxiliar) {
                                // Lists the reports for the LISTA_PEDIDO origin, passing
                                // BigDecimal.ONE and the order's NUNOTA.
                                return new CampoDinamicoValor(BigDecimal.valueOf(-2), OrigemConfigEnum.LISTA_PEDIDO, RelatorioHelper.listRelatorios(OrigemConfigEnum.LISTA_PEDIDO, BigDecimal.ONE, dynamicVO.asBigDecimal("NUNOTA")), "RELATORIO");
                            }
                        }
                )
        );

        LISTA_CAMPOS_PEDIDOS.add(
                new CampoDinamicoInject(new CampoDinamico(BigDecimal.valueOf(-3), OrigemConfigEnum.LISTA_PEDIDO, "PERMITE_EDICAO", "Permite edição", TipoCampoEnum.TEXTO.getSigla(), null, false),
                        new CampoDinamicoInjector() {
                            @Override
                            public CampoDinamicoValor injectValue(Object pk, DynamicVO pedidoVO, Map<String, Object> auxiliar) {
                                // An order counts as portal-made when PECORG is non-empty, and as
                                // confirmed when DTFATUR is set. For example, PECORG filled and
                                // DTFATUR null gives true; once DTFATUR is filled it gives false.
                                Boolean viaPortal = !StringUtils.isEmpty(pedidoVO.asString("PECORG"));
                                Boolean isConfirmada = pedidoVO.asTimestamp("DTFATUR") != null;
                                return new CampoDinamicoValor(BigDecimal.valueOf(-3), OrigemConfigEnum.LISTA_PEDIDO, viaPortal && !isConfirmada, "PERMITE_EDICAO");
                            }
                        }
                )
        );

        // Same id, key and computation as the ORIGEMPEC entry registered in the detail list.
        LISTA_CAMPOS_PEDIDOS.add(
                new CampoDinamicoInject(new CampoDinamico(BigDecimal.valueOf(-4), OrigemConfigEnum.DETALHE_PEDIDO, "ORIGEMPEC", "Pedido lançado pelo portal", TipoCampoEnum.TEXTO.getSigla(), null, false),
                        new CampoDinamicoInjector() {
                            @Override
                            public CampoDinamicoValor injectValue(Object pk, DynamicVO pedidoVO, Map<String, Object> auxiliar) {
                                Boolean viaPortal = !StringUtils.isEmpty(pedidoVO.asString("PECORG"));
                                return new CampoDinamicoValor(BigDecimal.valueOf(-4), OrigemConfigEnum.DETALHE_PEDIDO, viaPortal, "ORIGEMPEC");
                            }
                        }
                )
        );

        // The display flag is read from exibeAnexos() once, at class load. listarAnexos queries
        // that setting again on every injection, so the two can disagree if the setting changes
        // later.
        LISTA_CAMPOS_PEDIDOS_DETALHE.add(
                new CampoDinamicoInject(new CampoDinamico(BigDecimal.valueOf(-3), OrigemConfigEnum.DETALHE_PEDIDO, "ANEXOS", "ANEXOS", TipoCampoEnum.TEXTO.getSigla(), null, exibeAnexos()),
                        new CampoDinamicoInjector() {
                            @Override
                            public CampoDinamicoValor injectValue(Object pk, DynamicVO pedidoVO, Map<String, Object> auxiliar) {
                                // Yields an empty list when attachments are disabled or the query
                                // fails, never null.
                                List<KeyValueObject> anexos = listarAnexos(pedidoVO.asBigDecimal("NUNOTA"));
                                return new CampoDinamicoValor(BigDecimal.valueOf(-3), OrigemConfigEnum.DETALHE_PEDIDO, anexos, "ANEXOS");
                            }
                        }
                )
        );

        LISTA_CAMPOS_PEDIDOS_DETALHE.add(
                new CampoDinamicoInject(new CampoDinamico(BigDecimal.valueOf(-4), OrigemConfigEnum.DETALHE_PEDIDO, "ORIGEMPEC", "Pedido lançado pelo portal", TipoCampoEnum.TEXTO.getSigla(), null, false),
                        new CampoDinamicoInjector() {
                            @Override
                            public CampoDinamicoValor injectValue(Object pk, DynamicVO pedidoVO, Map<String, Object> auxiliar) {
                                Boolean viaPortal = !StringUtils.isEmpty(pedidoVO.asString("PECORG"));
                                return new CampoDinamicoValor(BigDecimal.valueOf(-4), OrigemConfigEnum.DETALHE_PEDIDO, viaPortal, "ORIGEMPEC");
                            }
                        }
                )
        );



        LISTA_CAMPOS_PEDIDOS_DETALHE.add(
                new CampoDinamicoInject(new CampoDinamico(BigDecimal.valueOf(-5), OrigemConfigEnum.DETALHE_PEDIDO, "ORCAMENTO", "Orçamento", TipoCampoEnum.TEXTO.getSigla(), null, false),
                        new CampoDinamicoInjector() {
                            @Override
                            public CampoDinamicoValor injectValue(Object pk, DynamicVO pedidoVO, Map<String, Object> auxiliar) {
                                // Defaults to false. It becomes true only when both the
                                // listaOrcamentos and utilizaOrcamento preferences are on, an
                                // operation type is configured, and the order's CODTIPOPER matches
                                // that type.
                                Boolean isOrcamento = false;

                                if(PreferenciasSistemaHelper.listaOrcamentos() && PreferenciasSistemaHelper.utilizaOrcamento()) {
                                    BigDecimal codTipOperOrcamento = LancarOrcamentoHelper.getTipOperacao();
                                    if(codTipOperOrcamento != null) {
                                        // compareTo is used instead of equals so numerically equal
                                        // values of different scale still match; for example, 10
                                        // and 10.0 give 0 and the order counts as a budget.
                                        isOrcamento = pedidoVO.asBigDecimal("CODTIPOPER").compareTo(codTipOperOrcamento) == 0;
                                    }
                                }

                                return new CampoDinamicoValor(BigDecimal.valueOf(-5), OrigemConfigEnum.DETALHE_PEDIDO, isOrcamento, "ORCAMENTO");
                            }
                        }
                )
        );

        // Repeats the list's PERMITE_EDICAO rule under id -6.
        LISTA_CAMPOS_PEDIDOS_DETALHE.add(
                new CampoDinamicoInject(new CampoDinamico(BigDecimal.valueOf(-6), OrigemConfigEnum.LISTA_PEDIDO, "PERMITE_EDICAO", "Permite edição", TipoCampoEnum.TEXTO.getSigla(), null, false),
                        new CampoDinamicoInjector() {
                            @Override
                            public CampoDinamicoValor injectValue(Object pk, DynamicVO pedidoVO, Map<String, Object> auxiliar) {
                                Boolean viaPortal = !StringUtils.isEmpty(pedidoVO.asString("PECORG"));
                                Boolean isConfirmada = pedidoVO.asTimestamp("DTFATUR") != null;
                                return new CampoDinamicoValor(BigDecimal.valueOf(-6), OrigemConfigEnum.LISTA_PEDIDO, viaPortal && !isConfirmada, "PERMITE_EDICAO");
                            }
                        }
                )
        );

        // This CampoDinamico is built without the display-flag argument that the other entries
        // pass.
        LISTA_CAMPOS_PEDIDOS_DETALHE_ITENS.add(
                new CampoDinamicoInject(new CampoDinamico(BigDecimal.ONE, OrigemConfigEnum.DETALHE_PEDIDO_ITENS, "DESCRPROD", "Descrição", TipoCampoEnum.TEXTO.getSigla(), null),
                        new CampoDinamicoInjector() {
                            @Override
                            public CampoDinamicoValor injectValue(Object pk, DynamicVO itemPedidoVO, Map<String, Object> auxiliar) {
                                // The description comes from the joined Produto VO; the value is
                                // null when the item carries no product.
                                DynamicVO produtoVO = itemPedidoVO.asDymamicVO("Produto");
                                return new CampoDinamicoValor(BigDecimal.ONE, OrigemConfigEnum.DETALHE_PEDIDO_ITENS, produtoVO != null ? produtoVO.asString("DESCRPROD") : null, "DESCRPROD");
                            }
                        }
                )
        );
    }

    /**
     * Returns the attachments of one order as CODATA/DESCRICAO pairs, or an empty list when
     * exibeAnexos() is false.
     */
    private static List<KeyValueObject> listarAnexos(BigDecimal nuNota) {
        List<KeyValueObject> anexos = new ArrayList<KeyValueObject>();
        if(exibeAnexos()) {
            JdbcWrapper jdbc = null;
            NativeSql sql = null;
            ResultSet rs = null;
            try {
                EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
                jdbc = dwfEntityFacade.getJdbcWrapper();
                sql = new NativeSql(jdbc);
                // The order number is bound as CODATA, and only rows with TIPO 'N' are kept.
                sql.appendSql("SELECT  CODATA, DESCRICAO FROM TSIATA WHERE CODATA = :NUNOTA AND TIPO = 'N'");
                sql.setNamedParameter("NUNOTA", nuNota);
                rs = sql.executeQuery();
                while (rs.next()) {
                    anexos.add(new KeyValueObject(rs.getBigDecimal("CODATA"), rs.getString("DESCRICAO")));
                }
            } catch (Exception e) {
                // On failure the method returns the rows already read, possibly none, rather than
                // propagating the exception.
                e.printStackTrace();
            } finally {
                // Statement, result set and session are released in this order whether or not the
                // query succeeded.
                NativeSql.releaseResources(sql);
                JdbcUtils.closeResultSet(rs);
                JdbcWrapper.closeSession(jdbc);
            }
        }
        return anexos;
    }

    /**
     * Reads the attachment display setting from the PECCPD row with the highest CODCPD.
     */
    private static Boolean exibeAnexos() {
        JdbcWrapper jdbc = null;
        NativeSql sql = null;
        ResultSet rs = null;
        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);
            // nullValue maps a null EXBANEXO to 'N', so a blank setting reads as disabled.
            sql.appendSql("SELECT  nullValue(EXBANEXO, 'N') AS EXBANEXO FROM PECCPD WHERE CODCPD = (SELECT MAX(CODCPD) FROM PECCPD)");
            rs = sql.executeQuery();
            if (rs.next()) {
                // Only the exact value "S" enables attachments. The finally block still releases
                // resources after this return.
                return "S".equals(rs.getString("EXBANEXO"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            NativeSql.releaseResources(sql);
            JdbcUtils.closeResultSet(rs);
            JdbcWrapper.closeSession(jdbc);
        }
        // Reached when PECCPD has no row or the query throws; both cases read as disabled.
        return false;
    }
}
