/*
 * Computes the credit balance still available for one delivery address of the logged-in user's
 * partner. The constructor copies the user, partner and contact ids from a DeliveryAddressHelper
 * and resolves the address's delivery contact. It then loads the address's credit limit, renewal
 * day and base date from PECENT. calculate subtracts unbilled orders and invoiced sales since the
 * base date and adds back returns. Each query method opens its own JDBC wrapper, releases
 * statement, result set and session in a finally block, and prints failures rather than throwing
 * them.
 */
package br.com.meldaria.code.pec.adapter.skw.neworder.address.helper;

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

public class CreditLimitHelper 
{
	private static final Logger LOGGER = new LogUtils(CreditLimitHelper.class).getLogger();
	
	/**
	 * Identity values copied from the DeliveryAddressHelper; together with deliveryId they select
	 * the single PECENT row that holds the limit.
	 */
	private BigDecimal userId;
	private BigDecimal partnerId;
	private BigDecimal contactId;
	private BigDecimal deliveryId;
	private BigDecimal deliveryContactId;
	
	/**
	 * Filled only when a PECENT row with USALIMTPONENT = 'S' is found; otherwise renewalDay,
	 * baseDate and credit stay null and calculate returns null.
	 */
	private Integer renewalDay;
	/**
	 * Base date as dd/MM/yyyy text, bound as the DATA parameter in all three total queries.
	 */
	private String baseDate;
	private BigDecimal credit;
	
	public CreditLimitHelper(DeliveryAddressHelper deliveryAddressHelper, 
										BigDecimal deliveryId) 
	{
		this.userId = deliveryAddressHelper.userId;
		this.partnerId = deliveryAddressHelper.partnerId;
		this.contactId = deliveryAddressHelper.contactId;
		this.deliveryId = deliveryId;
		// The delivery contact must be resolved before the totals run, because each total query
		// filters on CODCONTATO; it is null when no matching PECENT row is found.
		this.deliveryContactId = deliveryAddressHelper.findDeliveryContact(deliveryId);	
		
		// Database work happens in the constructor, so creating an instance already runs a query;
		// calculate only reads the fields set here.
		getCreditInformation();
	}
	
	public BigDecimal calculate()
	{
		BigDecimal balanceAvailable = null;
		
		// When any of the three limit values is missing, no limit applies and null is returned,
		// which callers store as the address's credit limit.
		if(useCreditLimit(credit, renewalDay, baseDate))
			   return balanceAvailable;
		
		balanceAvailable = credit;
		
		BigDecimal totalOrderAmount = getTotalAmountUnbilledOrders();
		BigDecimal totalSalesValue = getTotalSalesValue();
		
		BigDecimal totalReturnValue = getTotalReturnValue();
		// Available = limit − (unbilled orders + invoiced sales) + returns; e.g. limit 1000,
		// orders 200, sales 300 and returns 50 give 1000 − 500 + 50 = 550. A total whose query
		// failed counts as zero.
		balanceAvailable = balanceAvailable.subtract(totalOrderAmount.add(totalSalesValue)).add(totalReturnValue);

		LOGGER.info("[LIMITE_CREDITO]" +
				"[VLRPEDIDO - "+ totalOrderAmount + "]" + 
				"[VLRVENDAS - "+ totalSalesValue + "]" +
				"[VLRDEVOLUCAO - "+ totalReturnValue + "]" +
				" Saldo disponivel = " + balanceAvailable);
		
		return balanceAvailable;
	}
	
	public boolean useCreditLimit(BigDecimal credit, Integer renewalDay, String baseDate)
	{
		// True means the limit cannot be computed: a null credit or renewal day, or an empty base
		// date.
		return (credit == null || renewalDay == null || StringUtils.isEmpty(baseDate));
	}
	
	private void getCreditInformation()
	{
		JdbcWrapper jdbc = null;
		NativeSql sql = null;
		ResultSet rs = null;
		
		try 
		{
			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfEntityFacade.getJdbcWrapper();
			sql = new NativeSql(jdbc);
			
			sql.appendSql("SELECT LIMITECREDITO, DTLIMTCREDITO FROM PECENT ");
			// Only addresses flagged to use a per-address limit (USALIMTPONENT = 'S') return a
			// row, and only the first row read is used.
			sql.appendSql("WHERE CODPARC = :CODPARC AND CODCTT = :CODCTT AND CODUSU = :CODUSU AND CODENT = :CODENT AND USALIMTPONENT = 'S' ");
			
			sql.setNamedParameter("CODPARC", this.partnerId);
			sql.setNamedParameter("CODCTT", this.contactId);
			sql.setNamedParameter("CODUSU", this.userId);
			sql.setNamedParameter("CODENT", this.deliveryId);

			rs = sql.executeQuery();
			if (rs.next()) 
			{
				this.credit = rs.getBigDecimal("LIMITECREDITO");
				// getInt yields 0 for a SQL NULL, so a found row always sets a non-null renewal
				// day.
				this.renewalDay = rs.getInt("DTLIMTCREDITO");
				// Must follow the renewalDay assignment, since getBaseDate reads that field.
				this.baseDate = getBaseDate();
			}
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			NativeSql.releaseResources(sql);
			JdbcUtils.closeResultSet(rs);
			JdbcWrapper.closeSession(jdbc);
		}
	}
	
	/**
	 * Returns the sum of open orders.
	 */
	private BigDecimal getTotalAmountUnbilledOrders() 
	{
		JdbcWrapper jdbc = null;
		NativeSql sql = null;
		ResultSet rs = null;
		
		BigDecimal totalOrder = BigDecimal.ZERO;
		try {
			// The operation type comes from the partner's preferred company configuration, falling
			// back to the operation type of the system's order model note header; the sales and
			// returns totals repeat the same lookup.
			DynamicVO partnerVO = (DynamicVO) BancoUtils.findEntityVO("Parceiro", this.partnerId);
			BigDecimal codTipOper = ConfiguracaoEmpresaHelper.buscaTop(partnerVO.asBigDecimal("CODEMPPREF"));
			
			if(codTipOper == null)
			{
				DynamicVO modeloCodTipOper = (DynamicVO) BancoUtils.findEntityVO("CabecalhoNota", PreferenciasSistemaHelper.getModeloNotaPedido());
				codTipOper = modeloCodTipOper.asBigDecimal("CODTIPOPER");
			}
			
			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfEntityFacade.getJdbcWrapper();
			sql = new NativeSql(jdbc, CreditLimitHelper.class, "CreditLimitHelper_queTotalAmountUnbilledOrders.sql");		
			sql.setNamedParameter("CODPARC", this.partnerId);
			sql.setNamedParameter("CODCONTATO", this.deliveryContactId);				
			sql.setNamedParameter("CODTIPOPER", codTipOper);
			sql.setNamedParameter("DATA", this.baseDate);
		
			// Applied to the statement after binding and before execution, as in the other two
			// totals.
			BancoUtils.translator(sql);
			
			rs = sql.executeQuery();
			
			// Only the first row's TOTAL is read; with no row the total stays zero.
			if(rs.next())
				totalOrder = rs.getBigDecimal("TOTAL");
			
		}catch(Exception e)
		{
			e.printStackTrace();
			// Any failure, including in the operation type lookup, makes this total zero; the
			// finally block still releases resources.
			return BigDecimal.ZERO;
		}
		finally
		{
			NativeSql.releaseResources(sql);
			JdbcUtils.closeResultSet(rs);
			JdbcWrapper.closeSession(jdbc);
		}
		
		return totalOrder;
	}
	
	/**
	 * Returns the sum of the original order of all orders invoiced for the current base date - Credit limit calculation
	 */
	private BigDecimal getTotalSalesValue()
	{
		JdbcWrapper jdbc = null;
		NativeSql sql = null;
		ResultSet rs = null;
		
		BigDecimal totalSales = BigDecimal.ZERO;
		try {
			DynamicVO partnerVO = (DynamicVO) BancoUtils.findEntityVO("Parceiro", this.partnerId);
			BigDecimal codTipOper = ConfiguracaoEmpresaHelper.buscaTop(partnerVO.asBigDecimal("CODEMPPREF"));
			
			if(codTipOper == null)
			{
				DynamicVO codTipOperModel = (DynamicVO) BancoUtils.findEntityVO("CabecalhoNota", PreferenciasSistemaHelper.getModeloNotaPedido());
				codTipOper = codTipOperModel.asBigDecimal("CODTIPOPER");
			}
			
			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfEntityFacade.getJdbcWrapper();
			// Same parameters as the unbilled orders query, run against a different SQL resource.
			sql = new NativeSql(jdbc, CreditLimitHelper.class, "CreditLimitHelper_queTotalSalesValue.sql");		
			sql.setNamedParameter("CODPARC", this.partnerId);
			sql.setNamedParameter("CODCONTATO", this.deliveryContactId);				
			sql.setNamedParameter("CODTIPOPER", codTipOper);
			sql.setNamedParameter("DATA", this.baseDate);
		
			BancoUtils.translator(sql);
			
			rs = sql.executeQuery();
			
			if(rs.next())
				totalSales = rs.getBigDecimal("TOTAL");
			
		}catch(Exception e)
		{
			e.printStackTrace();
			return BigDecimal.ZERO;
		}
		finally
		{
			NativeSql.releaseResources(sql);
			JdbcUtils.closeResultSet(rs);
			JdbcWrapper.closeSession(jdbc);
		}
		return totalSales;
	}
	
	/**
	 * Returns the sum of the original order of all invoices returned for current base date - Credit limit calculation
	 */
	private BigDecimal getTotalReturnValue()
	{
		JdbcWrapper jdbc = null;
		NativeSql sql = null;
		ResultSet rs = null;
		BigDecimal totalReturn = BigDecimal.ZERO;
		
		try {
			
			DynamicVO partnerVO = (DynamicVO) BancoUtils.findEntityVO("Parceiro", this.partnerId);
			BigDecimal codTipOper = ConfiguracaoEmpresaHelper.buscaTop(partnerVO.asBigDecimal("CODEMPPREF"));
			
			if(codTipOper == null)
			{
				DynamicVO codTipOperModel = (DynamicVO) BancoUtils.findEntityVO("CabecalhoNota", PreferenciasSistemaHelper.getModeloNotaPedido());
				codTipOper = codTipOperModel.asBigDecimal("CODTIPOPER");
			}
			
			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfEntityFacade.getJdbcWrapper();
			sql = new NativeSql(jdbc, CreditLimitHelper.class, "CreditLimitHelper_queTotalReturnValue.sql");		
			sql.setNamedParameter("CODPARC", this.partnerId);
			sql.setNamedParameter("CODCONTATO", this.deliveryContactId);
			sql.setNamedParameter("CODTIPOPER", codTipOper);
			sql.setNamedParameter("DATA", this.baseDate);
		
			
			BancoUtils.translator(sql);
			
			rs = sql.executeQuery();
			
			if(rs.next())
				totalReturn = rs.getBigDecimal("TOTAL");
			
		}catch(Exception e)
		{
			e.printStackTrace();
			return BigDecimal.ZERO;
		}
		
		finally
		{
			NativeSql.releaseResources(sql);
			JdbcUtils.closeResultSet(rs);
			JdbcWrapper.closeSession(jdbc);
		}
		
		// Like the other totals, the statement, result set and session are released in the
		// finally block.
		return totalReturn;
	}
	
	/**
	 * Returns the base date used to calculate the credit limit; 
	 * if the current day is higher or equal than CreditLimitHelper.renewalDay, 
	 * the method will return the renewal date of this month. 
	 * If the current day is less than	CreditLimitHelper.renewalDay, 
	 * the method will return the renewal date of the previous month.
	 */
	private String getBaseDate()
	{
		Calendar calendar = Calendar.getInstance();
		Date date = new Date();
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		
		// With renewalDay 15: on the 20th the base date is the 15th of this month; on the 10th it
		// is the 15th of the previous month.
		int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		date = calendar.getTime();

		if (currentDay >= this.renewalDay) 
		{
			calendar.add(Calendar.MONTH, 0);
		} 
		else 
		{
			// Moving back a month before setting the day keeps the year right in January: on 10
			// January with renewal day 15 the result is 15 December of the prior year.
			calendar.add(Calendar.MONTH, -1);
		}
		
		// A day beyond the month's length is capped at the month's last day (31 in a 30-day month
		// becomes the 30th), and a day of 0 becomes the previous
		// month's last day.
		calendar.set(Calendar.DAY_OF_MONTH, Math.min(this.renewalDay, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
		
		date = calendar.getTime();
		
		// Returned as dd/MM/yyyy text, so the time of day taken from Calendar.getInstance does not
		// reach the queries.
		return dateFormat.format(date);
	}
}
