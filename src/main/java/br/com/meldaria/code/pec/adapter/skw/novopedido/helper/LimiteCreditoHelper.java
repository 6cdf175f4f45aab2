/*
 * Works out how much credit a partner contact still has at one delivery entry. The constructor
 * resolves the delivery contact through EnderecoEntregaHelper, then loads the limit and renewal
 * day from PECENT and derives a base date from them. calcula subtracts unbilled orders and sales
 * since that date and adds back returns; each total comes from its own SQL file. Fields are filled
 * only in the constructor, so every calcula call on an instance works from the values read at
 * construction.
 */
package br.com.meldaria.code.pec.adapter.skw.novopedido.helper;

import br.com.meldaria.code.pec.helper.ConfiguracaoEmpresaHelper;
import br.com.meldaria.code.pec.helper.PreferenciasSistemaHelper;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.JdbcUtils;
import com.meldaria.util.StringUtils;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;

public class LimiteCreditoHelper {
    private static final Logger LOGGER = new LogUtils(LimiteCreditoHelper.class).getLogger();

    /**
     * Copied from EnderecoEntregaHelper. codContato keys the PECENT limit query, while the three
     * totals filter by codContatoEntrega instead.
     */
    private BigDecimal codUsuario;
    private BigDecimal codParceiro;
    private BigDecimal codContato;
    private BigDecimal codEntrega;
    /**
     * Null when findContatoEntrega finds no matching PECENT row or fails.
     */
    private BigDecimal codContatoEntrega;
    /**
     * diaRenovacao, dataBase and credito stay null when PECENT has no matching row, which makes
     * calcula return null.
     */
    private Integer diaRenovacao;
    private String dataBase;
    private BigDecimal credito;

    /**
     * All four keys are set before getInformacaoCredito, which binds them to its query.
     */
    public LimiteCreditoHelper(EnderecoEntregaHelper enderecoEntregaHelper, BigDecimal codEntrega) {
        this.codUsuario = enderecoEntregaHelper.codUsuario;
        this.codParceiro = enderecoEntregaHelper.codParceiro;
        this.codContato = enderecoEntregaHelper.codContato;
        this.codEntrega = codEntrega;
        this.codContatoEntrega = enderecoEntregaHelper.findContatoEntrega(codEntrega);
        this.getInformacaoCredito();
    }

    /**
     * The balance is credit minus unbilled orders and sales, plus returns, floored at zero. Credit
     * 1000 with orders 300, sales 500 and returns 100 gives 1000 - 800 + 100 = 300; credit 500
     * with the same totals gives -200 and returns 0.
     */
    public BigDecimal calcula() {
        BigDecimal saldoDisponivel = null;

        // utilizaLimiteCredito is true when a limit value is missing; then no total is queried and
        // null is returned.
        if (utilizaLimiteCredito(credito, diaRenovacao, dataBase)) return saldoDisponivel;

        saldoDisponivel = credito;
        // Order and sales totals throw IllegalStateException on failure, so calcula fails too; a
        // failed returns total counts as zero.
        BigDecimal vlrTotalPedido = this.getValorTotalPedidosNaoFaturados();
        BigDecimal vlrTotalVendas = this.getValorTotalVendas();
        BigDecimal vlrTotalDevolucao = this.getValorTotalDevolucao();

        saldoDisponivel = saldoDisponivel.subtract(vlrTotalPedido.add(vlrTotalVendas)).add(vlrTotalDevolucao);

        LOGGER.info("[LIMITE_CREDITO][VLRPEDIDO - " + vlrTotalPedido + "][VLRVENDAS - "+vlrTotalVendas+"][VLRDEVOLUCAO - "+vlrTotalDevolucao+"] Saldo disponivel = " + saldoDisponivel);
        return (BigDecimal.ZERO.compareTo(saldoDisponivel) > 0 ? BigDecimal.ZERO : saldoDisponivel);
    }

    /**
     * True when credit or renewal day is null or the base date is null or empty. It works on its
     * arguments rather than on the fields.
     */
    public boolean utilizaLimiteCredito(BigDecimal credito, Integer diaRenovacao, String dataBase) {
        return (credito == null || diaRenovacao == null || StringUtils.isEmpty(dataBase));
    }

    private void getInformacaoCredito() {
        JdbcWrapper jdbc = null;
        NativeSql sql = null;
        ResultSet rs = null;

        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);

            // Only entries flagged USALIMTPONENT = 'S' return a row; without one the three limit
            // fields stay null.
            sql.appendSql("SELECT LIMITECREDITO, DTLIMTCREDITO ");
            sql.appendSql("FROM PECENT ");
            sql.appendSql("WHERE CODPARC = :CODPARC ");
            sql.appendSql("AND CODCTT = :CODCTT ");
            sql.appendSql("AND CODUSU = :CODUSU ");
            sql.appendSql("AND CODENT = :CODENT ");
            sql.appendSql("AND USALIMTPONENT = 'S' ");

            sql.setNamedParameter("CODPARC", codParceiro);
            sql.setNamedParameter("CODCTT", codContato);
            sql.setNamedParameter("CODUSU", codUsuario);
            sql.setNamedParameter("CODENT", codEntrega);
            rs = sql.executeQuery();

                if(rs.next()){
                    credito = rs.getBigDecimal("LIMITECREDITO");
                    // getInt gives 0 for a SQL null, so once a row is found diaRenovacao is never
                    // null. It must be set before getDataBase, which unboxes it.
                    diaRenovacao = rs.getInt("DTLIMTCREDITO");
                    dataBase = this.getDataBase();
                }

            } catch (Exception e) {
                // Failures are only printed, leaving any field not yet set null.
                e.printStackTrace();
            } finally {
                NativeSql.releaseResources(sql);
                JdbcUtils.closeResultSet(rs);
                JdbcWrapper.closeSession(jdbc);
            }
        }


    /**
     * Retorna o total de pedidos que nao foram faturados ainda
     */
    private BigDecimal getValorTotalPedidosNaoFaturados() {
        JdbcWrapper jdbc = null;
        NativeSql sql = null;
        ResultSet rs = null;

        BigDecimal totalPedido = BigDecimal.ZERO;

        try {
            DynamicVO parceiroVO = (DynamicVO) BancoUtils.findEntityVO("Parceiro", codParceiro);

            // The operation type comes from the company configuration for the partner's
            // CODEMPPREF. When that yields null, the CODTIPOPER of the order model note named in
            // the system preferences is used; the same lookup repeats in the other two totals.
            BigDecimal codTipOper = ConfiguracaoEmpresaHelper.buscaTop(parceiroVO.asBigDecimal("CODEMPPREF"));

            if(codTipOper == null){
                DynamicVO modeloCodTipOper = (DynamicVO) BancoUtils.findEntityVO("CabecalhoNota", PreferenciasSistemaHelper.getModeloNotaPedido());
                codTipOper = modeloCodTipOper.asBigDecimal("CODTIPOPER");

            }

            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc, LimiteCreditoHelper.class, "LimiteDeCreditoHelper_queValorTotalPedidosNaoFaturados.sql");

            sql.setNamedParameter("CODPARC", codParceiro);
            sql.setNamedParameter("CODCONTATO", codContatoEntrega);
            sql.setNamedParameter("CODTIPOPER", codTipOper);
            // DATA is the dd/MM/yyyy base date built by getDataBase.
            sql.setNamedParameter("DATA", dataBase);

            BancoUtils.translator(sql);

            rs = sql.executeQuery();
            // With no row the total stays zero.
            if (rs.next()) {
                totalPedido = rs.getBigDecimal("TOTAL");
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Wrapping the failure stops calcula instead of letting it use a zero total.
            throw new IllegalStateException(e);
        } finally {
            NativeSql.releaseResources(sql);
            JdbcUtils.closeResultSet(rs);
            JdbcWrapper.closeSession(jdbc);
        }

        return totalPedido;
    }

    private BigDecimal getValorTotalVendas() {
        JdbcWrapper jdbc = null;
        NativeSql sql = null;
        ResultSet rs = null;

        BigDecimal totalVendas = BigDecimal.ZERO;

        try {
            DynamicVO parceiroVO = (DynamicVO) BancoUtils.findEntityVO("Parceiro", codParceiro);

            BigDecimal codTipOper = ConfiguracaoEmpresaHelper.buscaTop(parceiroVO.asBigDecimal("CODEMPPREF"));

            if(codTipOper == null) {
                DynamicVO modeloCodTipOper = (DynamicVO) BancoUtils.findEntityVO("CabecalhoNota", PreferenciasSistemaHelper.getModeloNotaPedido());
                codTipOper = modeloCodTipOper.asBigDecimal("CODTIPOPER");
            }

            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc, LimiteCreditoHelper.class, "LimiteDeCreditoHelper_queValorTotalVendas.sql");

            sql.setNamedParameter("CODPARC", codParceiro);
            sql.setNamedParameter("CODCONTATO", codContatoEntrega);
            sql.setNamedParameter("CODTIPOPER", codTipOper);
            sql.setNamedParameter("DATA", dataBase);

            BancoUtils.translator(sql);

            rs = sql.executeQuery();
            if (rs.next()) {
                totalVendas = rs.getBigDecimal("TOTAL");
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        } finally {
            NativeSql.releaseResources(sql);
            JdbcUtils.closeResultSet(rs);
            JdbcWrapper.closeSession(jdbc);
        }

        return totalVendas;
    }

    private BigDecimal getValorTotalDevolucao() {
        JdbcWrapper jdbc = null;
        NativeSql sql = null;
        ResultSet rs = null;

        BigDecimal totalDevolucao = BigDecimal.ZERO;

        try {
            DynamicVO parceiroVO = (DynamicVO) BancoUtils.findEntityVO("Parceiro", codParceiro);
            BigDecimal codTipOper = ConfiguracaoEmpresaHelper.buscaTop(parceiroVO.asBigDecimal("CODEMPPREF"));

            if(codTipOper == null){
                DynamicVO modeloCodTipOper = (DynamicVO) BancoUtils.findEntityVO("CabecalhoNota", PreferenciasSistemaHelper.getModeloNotaPedido());
                codTipOper = modeloCodTipOper.asBigDecimal("CODTIPOPER");
            }

            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc, LimiteCreditoHelper.class, "LimiteDeCreditoHelper_queValorTotalDevolucao.sql");

            sql.setNamedParameter("CODPARC", codParceiro);
            sql.setNamedParameter("CODCONTATO", codContatoEntrega);
            sql.setNamedParameter("CODTIPOPER", codTipOper);
            sql.setNamedParameter("DATA", dataBase);

            BancoUtils.translator(sql);
            rs = sql.executeQuery();
            if (rs.next()) {
                totalDevolucao = rs.getBigDecimal("TOTAL");
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Unlike the order and sales totals, a failure here yields zero, so the balance is
            // computed as if there were no returns.
            return BigDecimal.ZERO;
        } finally {
            NativeSql.releaseResources(sql);
            JdbcUtils.closeResultSet(rs);
            JdbcWrapper.closeSession(jdbc);
        }
        return totalDevolucao;
    }

    /**
     * Gives the most recent renewal date as dd/MM/yyyy. If today is day 20 and diaRenovacao is 5,
     * it is day 5 of this month; if today is day 3, it is day 5 of the previous month.
     */
    private String getDataBase() {
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

        int diaAtual = calendar.get(Calendar.DAY_OF_MONTH);

        date = calendar.getTime();

        // On or after the renewal day the current month is kept. Before it the month steps back by
        // one, and Calendar rolls January back into the previous year.
        if (diaAtual >= diaRenovacao) {
            calendar.add(Calendar.MONTH, 0);
        } else{
            calendar.add(Calendar.MONTH, -1);
        }

        // A day past the month's end is clamped to the month's last day, e.g. day 31 in a 30-day
        // month becomes the 30th.
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(diaRenovacao, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        date = calendar.getTime();

        return dateFormat.format(date);
    }

}
