/*
 * Computes how much credit a partner has left for one delivery entity. The constructor loads the
 * limit and renewal day from PECENT and derives the start date of the current cycle. calcula and
 * calculaValorExato then subtract the unbilled-order and sales totals and add back the returns
 * total, each read by its own SQL resource filtered from that date. The identifiers and the loaded
 * limit, renewal day and start date are fields shared by all three total queries, so every
 * calculation uses the state fixed at construction. When no enabled credit row is found, both
 * calculations return null.
 */
package br.com.meldaria.code.pec.helper;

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

public class LimiteDeCreditoHelper {

	private static final Logger LOGGER = new LogUtils( LimiteDeCreditoHelper.class ).getLogger();

	private BigDecimal codParc;
	private BigDecimal codCtt;
	private BigDecimal codUsu;
	private BigDecimal codEnt;
	/**
	 * Delivery contact, bound as CODCONTATO in all three total queries; the four-argument
	 * constructor fills it only after the credit lookup.
	 */
	private BigDecimal codCttEnt;
	/**
	 * Day of month on which the limit renews; read with getInt, so once a row exists a NULL column
	 * yields 0, never null.
	 */
	private Integer diaRenovacao;
	/**
	 * Start of the current credit cycle as dd/MM/yyyy text, bound as DATA in each total query.
	 */
	private String dataBase;
	/**
	 * Credit limit from LIMITECREDITO; stays null until a matching row is read.
	 */
	private BigDecimal credido;

	/**
	 * A missing codEnt is resolved before the credit lookup because that query filters on CODENT;
	 * codCttEnt must be supplied by the caller here.
	 */
	public LimiteDeCreditoHelper( BigDecimal codParc, BigDecimal codCtt, BigDecimal codUsu, BigDecimal codEnt, BigDecimal codCttEnt ) {
		this.codParc = codParc;
		this.codCtt = codCtt;
		this.codUsu = codUsu;
		this.codEnt = codEnt;
		this.codCttEnt = codCttEnt;

		if( codEnt == null ) {
			this.codEnt = EnderecoHelper.findCodEnt( codUsu, codParc, codCtt, codCttEnt);
		}

		getInformacaoCredito();
	}

	/**
	 * codEnt is used as given, even if null, and the delivery contact is looked up afterwards; the
	 * credit query does not read codCttEnt, so doing it second leaves the loaded credit unchanged.
	 */
	public LimiteDeCreditoHelper( BigDecimal codParc, BigDecimal codCtt, BigDecimal codUsu, BigDecimal codEnt ) {
		this.codParc = codParc;
		this.codCtt = codCtt;
		this.codUsu = codUsu;
		this.codEnt = codEnt;

		getInformacaoCredito();
		codCttEnt = EnderecoHelper.findContatoEntrega( codUsu, codParc, codCtt, codEnt );
	}

	/**
	 * Returns the remaining credit floored at zero. Example: limit 1000, orders 300, sales 500 and
	 * returns 100 give 1000 − 800 + 100 = 300; with orders of 800 the raw value is 1000 − 1300 +
	 * 100 = −200, which is returned as 0. Returns null when the limit, renewal day or start date
	 * is missing.
	 */
	public BigDecimal calcula() {
		BigDecimal saldoDisponivel = null;

		if( credido != null && diaRenovacao != null && !StringUtils.isEmpty( dataBase ) ) {
			saldoDisponivel = credido;
			BigDecimal vlrTotalPedido = getValorTotalPedidosNaoFaturados();
			BigDecimal vlrTotalVendas = getValorTotalVendas();
			BigDecimal vlrTotalDevolucao = getValorTotalDevolucao();
			// A failed order or sales total raises an exception instead of counting as zero, so a
			// database error never raises the balance.
			saldoDisponivel = saldoDisponivel.subtract( vlrTotalPedido.add ( vlrTotalVendas ) ).add( vlrTotalDevolucao );
			LOGGER.info( "[LIMITE_CREDITO][VLRPEDIDO - " + vlrTotalPedido + "][VLRVENDAS - " + vlrTotalVendas + "][VLRDEVOLUCAO - " + vlrTotalDevolucao + "] Saldo disponivel = " + saldoDisponivel );
			return ( BigDecimal.ZERO.compareTo( saldoDisponivel ) > 0 ? BigDecimal.ZERO : saldoDisponivel );
		}

		return saldoDisponivel;
	}

	/**
	 * Uses the same formula without the floor, so an overdrawn partner yields a negative amount: a
	 * limit of 1000 against 1300 in orders and sales, with 100 in returns, gives −200.
	 */
	public BigDecimal calculaValorExato() {
		BigDecimal saldoDisponivel = null;

		if( credido != null && diaRenovacao != null && !StringUtils.isEmpty( dataBase ) ) {
			saldoDisponivel = credido;
			BigDecimal vlrTotalPedido = getValorTotalPedidosNaoFaturados();
			BigDecimal vlrTotalVendas = getValorTotalVendas();
			BigDecimal vlrTotalDevolucao = getValorTotalDevolucao();
			saldoDisponivel = saldoDisponivel.subtract( vlrTotalPedido.add ( vlrTotalVendas ) ).add( vlrTotalDevolucao );
			LOGGER.info( "[LIMITE_CREDITO][VLRPEDIDO - " + vlrTotalPedido + "][VLRVENDAS - " + vlrTotalVendas + "][VLRDEVOLUCAO - " + vlrTotalDevolucao + "] Saldo disponivel = " + saldoDisponivel );
			return saldoDisponivel;
		}

		return saldoDisponivel;
	}

	/**
	 * Only the first row whose USALIMTPONENT is 'S' for the four identifiers is used; any failure
	 * is printed and swallowed, leaving unassigned fields null so both calculations return null.
	 */
	private void getInformacaoCredito() {
		JdbcWrapper jdbc = null;
		NativeSql sql = null;
		ResultSet rs = null;
		try {
			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfEntityFacade.getJdbcWrapper();
			sql = new NativeSql( jdbc );
			sql.appendSql( "SELECT LIMITECREDITO, DTLIMTCREDITO FROM PECENT " );
			sql.appendSql( "WHERE CODPARC = :CODPARC AND CODCTT = :CODCTT AND CODUSU = :CODUSU AND CODENT = :CODENT AND USALIMTPONENT = 'S' ");
			sql.setNamedParameter( "CODPARC", codParc );
			sql.setNamedParameter( "CODCTT", codCtt );
			sql.setNamedParameter( "CODUSU", codUsu );
			sql.setNamedParameter( "CODENT", codEnt );

			rs = sql.executeQuery();

			if( rs.next() ) {
				credido = rs.getBigDecimal( "LIMITECREDITO" );
				// diaRenovacao must be assigned before getDataBase runs, because that method reads
				// it.
				diaRenovacao = rs.getInt( "DTLIMTCREDITO" );
				dataBase = getDataBase();
			}
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
		finally {
			// Runs whether or not the query succeeded, releasing the statement, result set and
			// session.
			NativeSql.releaseResources( sql );
			JdbcUtils.closeResultSet( rs );
			JdbcWrapper.closeSession( jdbc );
		}
	}

	/**
	 * Totals unbilled orders for the partner and delivery contact from the cycle start. The
	 * operation type comes from the partner's preferred-company configuration or, when that yields
	 * null, from the model order header. Returns zero when the query returns no row.
	 */
	private BigDecimal getValorTotalPedidosNaoFaturados() {
		JdbcWrapper jdbc = null;
		NativeSql sql = null;
		ResultSet rs = null;
		BigDecimal totalPedido = BigDecimal.ZERO;
		try {
			DynamicVO parceiroVO = (DynamicVO) BancoUtils.findEntityVO( "Parceiro", codParc );
			BigDecimal codTipOper = ConfiguracaoEmpresaHelper.buscaTop( parceiroVO.asBigDecimal( "CODEMPPREF" ) );

			if(codTipOper == null) {
				DynamicVO modeloCodTipOper = (DynamicVO) BancoUtils.findEntityVO( "CabecalhoNota", PreferenciasSistemaHelper.getModeloNotaPedido() );
				codTipOper = modeloCodTipOper.asBigDecimal( "CODTIPOPER" );
			}
			
			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfEntityFacade.getJdbcWrapper();
			// The query text is loaded from a resource named after this class; the parameter names
			// bound below must match the ones it uses.
			sql = new NativeSql( jdbc, LimiteDeCreditoHelper.class, "LimiteDeCreditoHelper_queValorTotalPedidosNaoFaturados.sql" );
			sql.setNamedParameter( "CODPARC", codParc );
			sql.setNamedParameter( "CODCONTATO", codCttEnt );
			sql.setNamedParameter( "CODTIPOPER", codTipOper );
			sql.setNamedParameter( "DATA", dataBase );

			BancoUtils.translator( sql );

			rs = sql.executeQuery();

			// Only the TOTAL column of the first row is read.
			if( rs.next() ) {
				totalPedido = rs.getBigDecimal( "TOTAL" );
			}
		}
		catch( Exception e ) {
			// On any failure the total is unknown, so the calculation is aborted.
			e.printStackTrace();
			throw new IllegalStateException( e );
		}
		finally {
			NativeSql.releaseResources( sql );
			JdbcUtils.closeResultSet( rs );
			JdbcWrapper.closeSession( jdbc );
		}
		return totalPedido;
	}

	/**
	 * Resolves the operation type and binds the parameters exactly like the unbilled-order total,
	 * but runs the sales query; a failure likewise throws IllegalStateException and aborts the
	 * calculation.
	 */
	private BigDecimal getValorTotalVendas() {
		JdbcWrapper jdbc = null;
		NativeSql sql = null;
		ResultSet rs = null;
		BigDecimal totalVendas = BigDecimal.ZERO;
		try {
			DynamicVO parceiroVO = (DynamicVO) BancoUtils.findEntityVO( "Parceiro", codParc );
			BigDecimal codTipOper = ConfiguracaoEmpresaHelper.buscaTop( parceiroVO.asBigDecimal( "CODEMPPREF" ) );

			if(codTipOper == null) {
				DynamicVO modeloCodTipOper = (DynamicVO) BancoUtils.findEntityVO( "CabecalhoNota", PreferenciasSistemaHelper.getModeloNotaPedido() );
				codTipOper = modeloCodTipOper.asBigDecimal( "CODTIPOPER" );
			}

			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfEntityFacade.getJdbcWrapper();
			sql = new NativeSql( jdbc, LimiteDeCreditoHelper.class, "LimiteDeCreditoHelper_queValorTotalVendas.sql" );
			sql.setNamedParameter( "CODPARC", codParc );
			sql.setNamedParameter( "CODCONTATO", codCttEnt );
			sql.setNamedParameter( "CODTIPOPER", codTipOper );
			sql.setNamedParameter( "DATA", dataBase );

			BancoUtils.translator( sql );

			rs = sql.executeQuery();

			if( rs.next() ) {
				totalVendas = rs.getBigDecimal( "TOTAL" );
			}
		}
		catch( Exception e ) {
			e.printStackTrace();
			throw new IllegalStateException( e );
		}
		finally {
			NativeSql.releaseResources( sql );
			JdbcUtils.closeResultSet( rs );
			JdbcWrapper.closeSession( jdbc );
		}
		return totalVendas;
	}

	/**
	 * Totals returns with the same operation type and parameters. Unlike the other two totals, a
	 * failure is printed and answered with zero, which can only lower the balance, since returns
	 * are added back.
	 */
	private BigDecimal getValorTotalDevolucao() {
		JdbcWrapper jdbc = null;
		NativeSql sql = null;
		ResultSet rs = null;
		BigDecimal totalDevolucao = BigDecimal.ZERO;
		try {
			DynamicVO parceiroVO = (DynamicVO) BancoUtils.findEntityVO( "Parceiro", codParc );
			BigDecimal codTipOper = ConfiguracaoEmpresaHelper.buscaTop( parceiroVO.asBigDecimal( "CODEMPPREF" ) );

			if(codTipOper == null) {
				DynamicVO modeloCodTipOper = (DynamicVO) BancoUtils.findEntityVO( "CabecalhoNota", PreferenciasSistemaHelper.getModeloNotaPedido() );
				codTipOper = modeloCodTipOper.asBigDecimal( "CODTIPOPER" );
			}

			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfEntityFacade.getJdbcWrapper();
			sql = new NativeSql( jdbc, LimiteDeCreditoHelper.class, "LimiteDeCreditoHelper_queValorTotalDevolucao.sql" );
			sql.setNamedParameter( "CODPARC", codParc );
			sql.setNamedParameter( "CODCONTATO", codCttEnt );
			sql.setNamedParameter( "CODTIPOPER", codTipOper );
			sql.setNamedParameter( "DATA", dataBase );

			BancoUtils.translator( sql );

			rs = sql.executeQuery();

			if( rs.next() ) {
				totalDevolucao = rs.getBigDecimal( "TOTAL" );
			}

			return totalDevolucao;
		}
		catch( Exception e ) {
			e.printStackTrace();
			return BigDecimal.ZERO;
		}
		finally {
			NativeSql.releaseResources( sql );
			JdbcUtils.closeResultSet( rs );
			JdbcWrapper.closeSession( jdbc );
		}
	}

	// Data de início do ciclo de crédito atual, a partir do dia de renovação
	private String getDataBase() {
		Calendar calendar = Calendar.getInstance();
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat( "dd/MM/yyyy" );
		int diaAtual = calendar.get( Calendar.DAY_OF_MONTH );

		date = calendar.getTime();

		// Example: today the 20th with renewal day 15 keeps this month, giving the 15th of this
		// month; today the 10th steps back one month, giving the 15th of last month. Adding zero
		// months leaves the date as it is.
		if( diaAtual >= diaRenovacao ) {
			calendar.add( Calendar.MONTH, 0 );
		}else {
			calendar.add( Calendar.MONTH, -1 );
		}

		// A renewal day past the month's end is clamped to the month's last day. Example:
		// day 31 in a 30-day month becomes the 30th.
		calendar.set( Calendar.DAY_OF_MONTH, Math.min( diaRenovacao, calendar.getActualMaximum( Calendar.DAY_OF_MONTH ) ) );
		date = calendar.getTime();

		return dateFormat.format( date );
	}
}
