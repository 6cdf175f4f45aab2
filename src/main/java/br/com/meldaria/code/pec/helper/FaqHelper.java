/*
 * Reads FAQ data with native SQL through the DWF facade's JDBC wrapper: the category list, a
 * filtered, sorted and paged FAQ list, and the active children of a FAQ. Each method releases its
 * NativeSql and closes the JDBC session in finally. The paged query picks an Oracle or SQL Server
 * script, binds a row window, and maps each filter field to a LIKE pattern, an IN list or a plain
 * parameter through BancoUtils. The total count comes back on every row in a TOTALELEMENTS column.
 */
package br.com.meldaria.code.pec.helper;

import br.com.meldaria.code.pec.model.FAQ;
import br.com.meldaria.code.pec.model.Filtro;
import br.com.meldaria.code.pec.model.KeyValueObject;
import br.com.meldaria.code.pec.services.PECProdutosSPBean;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.code.pec.utils.PageResponse;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.modelcore.labs.homologacao.InspetorUtils;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.JdbcUtils;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class FaqHelper {

    /**
     * Returns every row of the category script as a KeyValueObject, in query order. Exceptions
     * propagate to the caller.
     */
    public static ArrayList<KeyValueObject> listaCategorias() throws Exception {

        JdbcWrapper jdbc = null;
        NativeSql listarCategoriasSql = null;
        ArrayList<KeyValueObject> categorias = new ArrayList<KeyValueObject>();

        try {

            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();

            jdbc = dwfEntityFacade.getJdbcWrapper();
            listarCategoriasSql = new NativeSql(jdbc);
            listarCategoriasSql.loadSql(PECProdutosSPBean.class, "FaqHelper_queListaCategorias.sql");
            ResultSet listarCategoriasRs = listarCategoriasSql.executeQuery();

            while (listarCategoriasRs.next()) {
                categorias.add(new KeyValueObject(listarCategoriasRs, null));
            }
            JdbcUtils.closeResultSet(listarCategoriasRs);
        } finally {
            NativeSql.releaseResources(listarCategoriasSql);
            JdbcWrapper.closeSession(jdbc);
        }

        return categorias;
    }

    /**
     * Returns one page of FAQs. The page index is zero-based on input and output, while the SQL
     * window uses it one-based. Any failure inside the try, including bad filter values, is
     * rethrown wrapped in RuntimeException.
     */
    public static PageResponse<FAQ> listaFaqs(Integer page, Integer size, Filtro filtro) {
        JdbcWrapper jdbc = null;
        NativeSql faqSql = null;
        List<FAQ> faqs = new ArrayList<FAQ>();
        int numberOfElements = 0;

        // Converts the page to one-based: 0 becomes 1 and 2 becomes 3. A null page throws
        // NullPointerException here, outside the try, so it is not wrapped.
        page = page == 0 ? 1 : page + 1;

        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();

            jdbc = dwfEntityFacade.getJdbcWrapper();
            faqSql = new NativeSql(jdbc);
            faqSql.loadSql(PECProdutosSPBean.class, InspetorUtils.isOracleDb() ? "FaqHelper_queListaFaqs.sql" : "FaqHelper_queListaFaqsSQLServer.sql");

            // ROW_2 is the first row of the requested page and ROW_1 the first row of the next
            // page. With page 0 and size 10, page is 1, so ROW_1 = 11 and ROW_2 = 1. With page 2,
            // page is 3, so ROW_1 = 31 and ROW_2 = 21.
            faqSql.setNamedParameter("ROW_1", (page * size) + 1);
            faqSql.setNamedParameter("ROW_2", ((page - 1) * size) + 1);

            if (filtro != null && filtro.getCampos() != null) {
                for (Filtro.Campo campo : filtro.getCampos()) {
                    // Fields whose upper-cased name contains TITULO become LIKE patterns bound
                    // under the upper-cased field name. A Double such as 12.0 becomes the prefix
                    // "12%", and any other value v becomes "%V%" in upper case. For a list only
                    // the first element is used, and an empty list throws, which is wrapped below.
                    if (campo.getNomeCampo().toUpperCase().contains("TITULO")) {
                        if (campo.getValor() instanceof ArrayList) {
                            List<Object> valores = (List<Object>) campo.getValor();

                            if (valores.get(0) instanceof Double) {
                                BancoUtils.insertNamedParameter(faqSql, campo.getNomeCampo().toUpperCase(), String.valueOf(Double.valueOf(valores.get(0).toString()).intValue()).toUpperCase() + "%");
                            } else {
                                BancoUtils.insertNamedParameter(faqSql, campo.getNomeCampo().toUpperCase(), "%" + String.valueOf(valores.get(0)).toUpperCase() + "%");
                            }
                        } else {
                            if (campo.getValor() instanceof Double) {
                                BancoUtils.insertNamedParameter(faqSql, campo.getNomeCampo().toUpperCase(), String.valueOf(Double.valueOf(campo.getValor().toString()).intValue()).toUpperCase() + "%");
                            } else {
                                BancoUtils.insertNamedParameter(faqSql, campo.getNomeCampo().toUpperCase(), "%" + campo.getValor().toString().toUpperCase() + "%");
                            }
                        }
                    } else {
                        // For other fields, a list whose first element is a Double is converted
                        // whole to Integers and bound as an IN list; 3.0 becomes 3, but 3.5 makes
                        // intValueExact throw. Other lists are bound as they are, and single
                        // values are bound directly.
                        if (campo.getValor() instanceof ArrayList) {
                            List<Object> valores = (List<Object>) campo.getValor();

                            if (valores.get(0) instanceof Double) {
                                List<Integer> bigDecimalValores = new ArrayList<Integer>();
                                for (Object valor : valores) {
                                    Integer valorExact = new BigDecimal(valor.toString()).intValueExact();

                                    bigDecimalValores.add(valorExact);
                                }

                                BancoUtils.insertInParameter(faqSql, campo.getNomeCampo().toUpperCase(), bigDecimalValores);
                            } else {
                                BancoUtils.insertInParameter(faqSql, campo.getNomeCampo().toUpperCase(), valores);
                            }
                        } else {
                            BancoUtils.insertNamedParameter(faqSql, campo.getNomeCampo().toUpperCase(), campo.getValor());
                        }
                    }
                }
            }
            // Sorting is added after the filters, using the upper-cased field name and the order's
            // toString.
            if (filtro != null && filtro.getOrdenacao() != null) {
                BancoUtils.insertOrdenacao(faqSql, filtro.getOrdenacao().getNomeCampo().toUpperCase(), filtro.getOrdenacao().getOrdem().toString());
            }
            ResultSet faqRs = faqSql.executeQuery();

            while (faqRs.next()) {
                faqs.add(new FAQ(faqRs));
                // Every row carries the overall total, so the last row's value is kept. An empty
                // page leaves the total at 0.
                numberOfElements = faqRs.getInt("TOTALELEMENTS");
            }

            JdbcUtils.closeResultSet(faqRs);

            // page - 1 gives back the caller's zero-based index.
            return new PageResponse<FAQ>(faqs, numberOfElements, page - 1, size);

        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            NativeSql.releaseResources(faqSql);
            JdbcWrapper.closeSession(jdbc);
        }
    }

    /**
     * Returns the FAQs whose parent is codFaqPai and whose ATIVO is 'S'. The SQL applies no paging
     * or ordering, and exceptions propagate.
     */
    public static List<FAQ> listarFilhos(BigDecimal codFaqPai) throws Exception {

        JdbcWrapper jdbc = null;
        NativeSql faqSql = null;
        List<FAQ> faqs = new ArrayList<FAQ>();

        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();

            jdbc = dwfEntityFacade.getJdbcWrapper();
            faqSql = new NativeSql(jdbc);
            faqSql.appendSql("SELECT * FROM PECFAQ WHERE CODFAQPAI = :CODFAQPAI AND ATIVO = 'S'");
            faqSql.setNamedParameter("CODFAQPAI", codFaqPai);
            ResultSet faqRs = faqSql.executeQuery();

            while (faqRs.next()) {
                faqs.add(new FAQ(faqRs));
            }

            JdbcUtils.closeResultSet(faqRs);
        } finally {
            NativeSql.releaseResources(faqSql);
            JdbcWrapper.closeSession(jdbc);
        }

        return faqs;
    }
}
