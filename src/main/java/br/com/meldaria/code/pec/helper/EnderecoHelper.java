/*
 * Builds delivery-address DTOs for a partner, either as a list to choose from or as the single
 * address tied to an order, and maps between PECENT entry codes and their delivery contacts. Each
 * query method opens a JapeSession and a JDBC session from the DWF facade, runs native SQL, and
 * closes the JDBC session and then the JapeSession in finally. Whether contact addresses (TIPO
 * "C") or partner addresses (TIPO "P") apply depends on both a system parameter and the partner's
 * PECEND flag. A "RETIRAR NO LOCAL" pickup entry with code -1, filled from the partner's own
 * address, is built in three places with the same field mapping.
 */
package br.com.meldaria.code.pec.helper;

import br.com.meldaria.code.pec.adapter.skw.novopedido.dto.EnderecoEntregaDTO;
import br.com.meldaria.code.pec.adapter.skw.novopedido.helper.EnderecoEntregaHelper;
import br.com.meldaria.code.pec.services.PECPedidosSPBean;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;
import br.com.meldaria.modelcore.util.MGECoreParameter;

import com.meldaria.util.JdbcUtils;
import com.meldaria.util.StringUtils;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;

public class EnderecoHelper {

    /**
     * Returns the addresses that can be chosen for delivery: the query rows filtered by type,
     * followed by the pickup entry when EnderecoEntregaHelper allows it. Errors are printed and
     * swallowed, so the caller gets whatever was collected before the failure, possibly an empty
     * list, but never null.
     */
    public static ArrayList<EnderecoEntregaDTO> listaEnderecosEntrega(BigDecimal codParc, BigDecimal codUsu, BigDecimal codCtt) {

        JapeSession.SessionHandle hnd = null;
        NativeSql listaEnderecosSql = null;
        ResultSet listaEnderecosRs = null;
        JdbcWrapper jdbc = null;

        ArrayList<EnderecoEntregaDTO> enderecos = new ArrayList<EnderecoEntregaDTO>();

        try {

            // The partner is loaded first because both the PECEND flag and the pickup entry read
            // from it.
            DynamicVO parceiroVO = (DynamicVO) BancoUtils.findEntityVO("Parceiro", codParc);

            Boolean usaEnderecoEntregaContato = MGECoreParameter.getParameterAsBoolean("mge.com.usa.endereco.entrega.contato");
            // Both flags are Boolean objects that are unboxed at the loop test. If either is null
            // and the query returns a row, that test throws, and the outer catch returns the list
            // as built so far.
            Boolean entregaContato = parceiroVO.asBoolean("PECEND");

            hnd = JapeSession.open();

            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfFacade.getJdbcWrapper();
            // The JDBC session is opened before NativeSql runs, and finally closes it before the
            // JapeSession.
            jdbc.openSession();

            listaEnderecosSql = new NativeSql(jdbc, PECPedidosSPBean.class, "EnderecoHelper_queListaEnderecosEntrega.sql");
            listaEnderecosSql.setNamedParameter("CODPARC", codParc);
            listaEnderecosSql.setNamedParameter("CODCTT", codCtt);

            listaEnderecosRs = listaEnderecosSql.executeQuery();

            while (listaEnderecosRs.next()) {
                // When contact delivery is enabled both globally and for this partner, only type C
                // rows are kept, each with a credit limit. Otherwise only type P rows are kept,
                // without a limit. Rows of any other type are dropped in both modes.
                if (usaEnderecoEntregaContato && entregaContato) {
                    if ("C".equals(listaEnderecosRs.getString("TIPO"))) {
                        EnderecoEntregaDTO endereco = new EnderecoEntregaDTO(listaEnderecosRs);
                        endereco.setNomeContato(listaEnderecosRs.getString("NOMECONTATO"));

                        // A failure computing the limit for one entry is only printed. That
                        // address is still listed with its limit unset, and the loop goes on.
                        try {
                            LimiteDeCreditoHelper limiteDeCreditoHelper = new LimiteDeCreditoHelper(codParc, codCtt, codUsu, listaEnderecosRs.getBigDecimal("CODENT"));
                            endereco.setLimiteCredito(limiteDeCreditoHelper.calcula());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        enderecos.add(endereco);
                    }
                } else {
                    if ("P".equals(listaEnderecosRs.getString("TIPO"))) {
                        EnderecoEntregaDTO endereco = new EnderecoEntregaDTO(listaEnderecosRs);
                        endereco.setNomeContato(listaEnderecosRs.getString("NOMECONTATO"));
                        enderecos.add(endereco);
                    }
                }
            }

            // incluirRetirarNoLocal decides whether the pickup entry is added. It is appended
            // after all query rows, so when present it is always last.
            EnderecoEntregaHelper enderecoEntregaHelper = new EnderecoEntregaHelper(parceiroVO, codUsu, codParc, codCtt);
            if (enderecoEntregaHelper.incluirRetirarNoLocal()) {
                EnderecoEntregaDTO enderecoParceiro = new EnderecoEntregaDTO();
                // The value -1, set both here and in CODENT, marks the pickup choice, because this
                // entry does not come from a query row.
                enderecoParceiro.setCodEnderecoEntrega(BigDecimal.valueOf(-1));
                enderecoParceiro.setDescricaoEnderecoEntrega("RETIRAR NO LOCAL");
                enderecoParceiro.setCodEndereco(parceiroVO.asBigDecimal("CODEND"));
                // Each name is read by primary key from the partner's CODEND, CODCID, CODBAI and
                // CODREG. Any exception from these lookups is caught below, and the list is then
                // returned without the pickup entry.
                enderecoParceiro.setNomeEndereco(((DynamicVO) JapeFactory.dao("Endereco").findByPK(enderecoParceiro.getCodEndereco())).asString("NOMEEND"));
                enderecoParceiro.setCodCidade(parceiroVO.asBigDecimal("CODCID"));
                enderecoParceiro.setNomeCidade(((DynamicVO) JapeFactory.dao("Cidade").findByPK(enderecoParceiro.getCodCidade())).asString("NOMECID"));
                enderecoParceiro.setCodBairro(parceiroVO.asBigDecimal("CODBAI"));
                enderecoParceiro.setNomeBairro(((DynamicVO) JapeFactory.dao("Bairro").findByPK(enderecoParceiro.getCodBairro())).asString("NOMEBAI"));
                enderecoParceiro.setNumero(parceiroVO.asString("NUMEND"));
                enderecoParceiro.setCep(parceiroVO.asString("CEP"));
                enderecoParceiro.setComplemento(parceiroVO.asString("COMPLEMENTO"));

                enderecoParceiro.setCodUf(parceiroVO.asBigDecimal("CODREG"));
                enderecoParceiro.setUf(((DynamicVO) JapeFactory.dao("Regiao").findByPK(enderecoParceiro.getCodUf())).asString("NOMEREG"));

                enderecoParceiro.setNomeContato(parceiroVO.asString("NOMEPARC"));

                enderecoParceiro.setLimiteCredito(null);
                enderecoParceiro.setCodEnt(BigDecimal.valueOf(-1));

                enderecos.add(enderecoParceiro);
            }

            JdbcUtils.closeResultSet(listaEnderecosRs);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            JdbcWrapper.closeSession(jdbc);
            JapeSession.close(hnd);
        }

        return enderecos;
    }

    /**
     * Resolves the single delivery address for an order. It returns the pickup entry when the
     * order's PECRETLOC is "R", and otherwise the first matching query row. It returns null when
     * no row matches or when any step fails, because exceptions are printed and swallowed even
     * though the signature declares them.
     */
    public static EnderecoEntregaDTO findEnderecoEntrega(DynamicVO pedidoVO, BigDecimal codUsu, BigDecimal codCtt) throws Exception {
        JapeSession.SessionHandle hnd = null;
        NativeSql enderecoSql = null;
        ResultSet enderecoRs = null;
        JdbcWrapper jdbc = null;
        BigDecimal codParc = pedidoVO.asBigDecimal("CODPARC");
        try {
            hnd = JapeSession.open();
            DynamicVO parceiroVO = (DynamicVO) BancoUtils.findEntityVO("Parceiro", codParc);
            // A pickup order returns before any JDBC session is opened, so jdbc is still null when
            // finally runs. For example, PECRETLOC "R" returns here, while any other value or null
            // goes on to the query.
            if (!StringUtils.isEmpty(pedidoVO.asString("PECRETLOC")) && "R".equals(pedidoVO.asString("PECRETLOC"))) {
                EnderecoEntregaDTO enderecoParceiro = new EnderecoEntregaDTO();
                enderecoParceiro.setCodEnderecoEntrega(BigDecimal.valueOf(-1));
                enderecoParceiro.setDescricaoEnderecoEntrega("RETIRAR NO LOCAL");
                enderecoParceiro.setCodEndereco(parceiroVO.asBigDecimal("CODEND"));
                enderecoParceiro.setNomeEndereco(((DynamicVO) JapeFactory.dao("Endereco").findByPK(enderecoParceiro.getCodEndereco())).asString("NOMEEND"));
                enderecoParceiro.setCodCidade(parceiroVO.asBigDecimal("CODCID"));
                enderecoParceiro.setNomeCidade(((DynamicVO) JapeFactory.dao("Cidade").findByPK(enderecoParceiro.getCodCidade())).asString("NOMECID"));
                enderecoParceiro.setCodBairro(parceiroVO.asBigDecimal("CODBAI"));
                enderecoParceiro.setNomeBairro(((DynamicVO) JapeFactory.dao("Bairro").findByPK(enderecoParceiro.getCodBairro())).asString("NOMEBAI"));
                enderecoParceiro.setNumero(parceiroVO.asString("NUMEND"));
                enderecoParceiro.setCep(parceiroVO.asString("CEP"));
                enderecoParceiro.setComplemento(parceiroVO.asString("COMPLEMENTO"));

                enderecoParceiro.setCodUf(parceiroVO.asBigDecimal("CODREG"));
                enderecoParceiro.setUf(((DynamicVO) JapeFactory.dao("Regiao").findByPK(enderecoParceiro.getCodUf())).asString("NOMEREG"));

                enderecoParceiro.setNomeContato(parceiroVO.asString("NOMEPARC"));

                enderecoParceiro.setLimiteCredito(null);
                enderecoParceiro.setCodEnt(BigDecimal.valueOf(-1));
                return enderecoParceiro;
            }
            Boolean entregaContato = parceiroVO.asBoolean("PECEND");
            Boolean usaEnderecoEntregaContato = MGECoreParameter.getParameterAsBoolean("mge.com.usa.endereco.entrega.contato");
            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfFacade.getJdbcWrapper();
            jdbc.openSession();
            enderecoSql = new NativeSql(jdbc, PECPedidosSPBean.class, "EnderecoHelper_queListaEnderecosEntrega.sql");
            enderecoSql.setNamedParameter("CODPARC", codParc);
            // Unlike the list method, the contact is taken from the order's PECCTT rather than
            // from the codCtt argument. CODCTTENT is bound to the order's CODCONTATO, or to zero
            // when that is null.
            enderecoSql.setNamedParameter("CODCTT", pedidoVO.asBigDecimal("PECCTT"));
            BancoUtils.insertNamedParameter(enderecoSql, "CODCTTENT", pedidoVO.asBigDecimalOrZero("CODCONTATO"));

            enderecoRs = enderecoSql.executeQuery();
            while (enderecoRs.next()) {
                // Contact mode needs the global parameter, the partner flag and a contact on the
                // order; then the first C row wins and other rows are skipped. If any of the three
                // is missing, the very first row is returned whatever its type, so the query's row
                // order decides the result.
                if (entregaContato && usaEnderecoEntregaContato && pedidoVO.asBigDecimal("CODCONTATO") != null) {
                    if ("C".equals(enderecoRs.getString("TIPO"))) {
                        return new EnderecoEntregaDTO(enderecoRs);
                    }
                } else {
                    return new EnderecoEntregaDTO(enderecoRs);
                }
            }
            JdbcUtils.closeResultSet(enderecoRs);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            JdbcWrapper.closeSession(jdbc);
            JapeSession.close(hnd);
        }
        // Reached when no row qualifies, for example in contact mode when the query returns only P
        // rows.
        return null;
    }

    /**
     * Returns the CODCTTENT stored in PECENT for the given entry, partner, user and contact. It
     * returns null when nothing matches or the query fails.
     */
    public static BigDecimal findContatoEntrega(BigDecimal codUsu, BigDecimal codParc, BigDecimal codCtt, BigDecimal codEnt) {

        JapeSession.SessionHandle hnd = null;
        NativeSql enderecoSql = null;
        ResultSet enderecoRs = null;
        JdbcWrapper jdbc = null;

        try {

            hnd = JapeSession.open();

            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfFacade.getJdbcWrapper();
            jdbc.openSession();

            enderecoSql = new NativeSql(jdbc);
            enderecoSql.appendSql("SELECT CODCTTENT FROM PECENT WHERE CODENT = :CODENT AND CODPARC = :CODPARC AND CODUSU = :CODUSU AND CODCTT = :CODCTT");
            enderecoSql.setNamedParameter("CODPARC", codParc);
            enderecoSql.setNamedParameter("CODUSU", codUsu);
            enderecoSql.setNamedParameter("CODCTT", codCtt);
            enderecoSql.setNamedParameter("CODENT", codEnt);

            enderecoRs = enderecoSql.executeQuery();

            // Only the first row is read, so if several rows share these keys, the database's row
            // order decides which value is returned.
            if (enderecoRs.next()) {
                return enderecoRs.getBigDecimal("CODCTTENT");
            }

            JdbcUtils.closeResultSet(enderecoRs);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            JdbcWrapper.closeSession(jdbc);
            JapeSession.close(hnd);
        }

        return null;
    }

    /**
     * Works in the reverse direction of findContatoEntrega: given the delivery contact in
     * CODCTTENT, it returns the PECENT entry code CODENT for the same partner, user and contact.
     * It reads the first row only, and returns null when nothing matches or the query fails.
     */
    public static BigDecimal findCodEnt(BigDecimal codUsu, BigDecimal codParc, BigDecimal codCtt, BigDecimal codCottEnt) {

        JapeSession.SessionHandle hnd = null;
        NativeSql enderecoSql = null;
        ResultSet enderecoRs = null;
        JdbcWrapper jdbc = null;

        try {

            hnd = JapeSession.open();

            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfFacade.getJdbcWrapper();
            jdbc.openSession();

            enderecoSql = new NativeSql(jdbc);
            enderecoSql.appendSql("SELECT CODENT FROM PECENT WHERE CODCTTENT = :CODCTTENT AND CODPARC = :CODPARC AND CODUSU = :CODUSU AND CODCTT = :CODCTT");
            enderecoSql.setNamedParameter("CODPARC", codParc);
            enderecoSql.setNamedParameter("CODUSU", codUsu);
            enderecoSql.setNamedParameter("CODCTT", codCtt);
            enderecoSql.setNamedParameter("CODCTTENT", codCottEnt);

            enderecoRs = enderecoSql.executeQuery();

            if (enderecoRs.next()) {
                return enderecoRs.getBigDecimal("CODENT");
            }

            JdbcUtils.closeResultSet(enderecoRs);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            JdbcWrapper.closeSession(jdbc);
            JapeSession.close(hnd);
        }

        return null;
    }

    /**
     * Builds the pickup entry for a partner outside any order or list, using the same field
     * mapping and -1 codes as the other two builders. It returns null when EnderecoEntregaHelper
     * does not allow the entry. Here errors propagate to the caller, and this method opens no
     * session.
     */
    public static EnderecoEntregaDTO findRetirarLocal(BigDecimal codParc) throws Exception {
        // The partner is loaded before the check, so a failed lookup throws even when no pickup
        // entry would be built.
        DynamicVO parceiroVO = (DynamicVO) BancoUtils.findEntityVO("Parceiro", codParc);
        // This uses the no-argument constructor, so the partner loaded above is not passed to
        // incluirRetirarNoLocal.
        EnderecoEntregaHelper enderecoEntregaHelper = new EnderecoEntregaHelper();
        if (enderecoEntregaHelper.incluirRetirarNoLocal()) {
            EnderecoEntregaDTO enderecoParceiro = new EnderecoEntregaDTO();
            enderecoParceiro.setCodEnderecoEntrega(BigDecimal.valueOf(-1));
            enderecoParceiro.setDescricaoEnderecoEntrega("RETIRAR NO LOCAL");
            enderecoParceiro.setCodEndereco(parceiroVO.asBigDecimal("CODEND"));
            enderecoParceiro.setNomeEndereco(((DynamicVO) JapeFactory.dao("Endereco").findByPK(enderecoParceiro.getCodEndereco())).asString("NOMEEND"));
            enderecoParceiro.setCodCidade(parceiroVO.asBigDecimal("CODCID"));
            enderecoParceiro.setNomeCidade(((DynamicVO) JapeFactory.dao("Cidade").findByPK(enderecoParceiro.getCodCidade())).asString("NOMECID"));
            enderecoParceiro.setCodBairro(parceiroVO.asBigDecimal("CODBAI"));
            enderecoParceiro.setNomeBairro(((DynamicVO) JapeFactory.dao("Bairro").findByPK(enderecoParceiro.getCodBairro())).asString("NOMEBAI"));
            enderecoParceiro.setNumero(parceiroVO.asString("NUMEND"));
            enderecoParceiro.setCep(parceiroVO.asString("CEP"));
            enderecoParceiro.setComplemento(parceiroVO.asString("COMPLEMENTO"));

            enderecoParceiro.setCodUf(parceiroVO.asBigDecimal("CODREG"));
            enderecoParceiro.setUf(((DynamicVO) JapeFactory.dao("Regiao").findByPK(enderecoParceiro.getCodUf())).asString("NOMEREG"));

            enderecoParceiro.setNomeContato(parceiroVO.asString("NOMEPARC"));

            enderecoParceiro.setLimiteCredito(null);
            enderecoParceiro.setCodEnt(BigDecimal.valueOf(-1));

            return enderecoParceiro;
        }

        return null;
    }
}
