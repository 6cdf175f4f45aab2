/*
 * Builds the list of delivery addresses offered to the current user for a new order, and looks up
 * delivery contacts of addresses. The identity fields, set from the authenticated session or by a
 * caller, are shared with CreditLimitHelper. Each listed contact-type address creates one of those
 * helpers to attach its available credit. A system parameter and a partner flag decide whether
 * contact addresses (TIPO C) or partner addresses (TIPO P) are listed, and a pick-up entry built
 * from the partner's own record may be appended. Each query opens its own Jape and JDBC sessions
 * and closes them in a finally block.
 */
package br.com.meldaria.code.pec.adapter.skw.neworder.address.helper;

import br.com.meldaria.code.pec.adapter.skw.editorder.helper.SaveEditOrderHelper;
import br.com.meldaria.code.pec.adapter.skw.neworder.address.model.SkwAddress;
import br.com.meldaria.code.pec.authentication.PecAuth;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;
import br.com.meldaria.modelcore.util.MGECoreParameter;

import com.meldaria.util.JdbcUtils;

import io.codetec.pec.domain.entity.neworder.Address;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;

public class DeliveryAddressHelper 
{
	/**
	 * Public because CreditLimitHelper copies these three ids directly when it is constructed.
	 */
	public BigDecimal partnerId;
	public BigDecimal contactId;
	public BigDecimal userId;
	
	/**
	 * Partner record used for the contact-address flag and the pick-up address fields; it stays
	 * null if the default constructor's lookups fail.
	 */
	DynamicVO partnerVO;
	
	public DeliveryAddressHelper()
	{
		try
		{
			this.userId = PecAuth.getCurrent().getIdUser();
			this.partnerId = PecAuth.getCurrent().getIdPartner();
			this.contactId = PecAuth.getCurrent().getIdContact();
			
			// Any failure here leaves the fields not yet assigned null and is only printed.
			this.partnerVO = (DynamicVO) BancoUtils.findEntityVO("Parceiro", PecAuth.getCurrent().getIdPartner());
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public DeliveryAddressHelper(DynamicVO partnerVO, BigDecimal userId, BigDecimal partnerId, BigDecimal contactId)
	{
		this.userId = userId;
		this.partnerId = partnerId;
		this.contactId = contactId;
		this.partnerVO = partnerVO;
	}
	
	public ArrayList<SkwAddress> list()
	{
		JapeSession.SessionHandle hnd = null;
		NativeSql listAddressSql = null;
		ResultSet ListAddressRs = null;
		JdbcWrapper jdbc = null;
		ArrayList<SkwAddress> adresses = new ArrayList<SkwAddress>();
		
		try
		{
			hnd = JapeSession.open();
			
			EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfFacade.getJdbcWrapper();
			jdbc.openSession();		

			listAddressSql = new NativeSql(jdbc, DeliveryAddressHelper.class, "DeliveryAddressHelper_queList.sql");
			listAddressSql.setNamedParameter("CODPARC", partnerId);
			listAddressSql.setNamedParameter("CODCTT", contactId);
			ListAddressRs = listAddressSql.executeQuery();
			
			while(ListAddressRs.next())
			{
				// Evaluated for each row, so the parameter and partner flag are read again per
				// row.
				if(useContactAddress())
				{
					if("C".equals(ListAddressRs.getString("TIPO")))
					{
						SkwAddress skwAddress = new SkwAddress(ListAddressRs);
						skwAddress.setContactName(ListAddressRs.getString("NOMECONTATO"));
						try {
							// Each contact address gets its own CreditLimitHelper, which runs its
							// own queries; a failure leaves that address without a limit but still
							// listed.
							CreditLimitHelper creditLimitHelper = new CreditLimitHelper(this, ListAddressRs.getBigDecimal("CODENT"));
							skwAddress.setCreditLimit(creditLimitHelper.calculate());
						} catch (Exception e) {
							e.printStackTrace();
						}
						adresses.add(skwAddress);
					}			
				}
				else
				{
					// Partner addresses are listed without a credit limit.
					if("P".equals(ListAddressRs.getString("TIPO")))
					{
						SkwAddress skwAddress = new SkwAddress(ListAddressRs);
						skwAddress.setContactName(ListAddressRs.getString("NOMECONTATO"));
						adresses.add(skwAddress);
					}
				}
			}
			
			// The pick-up entry is appended after the query rows; if building it throws, the catch
			// returns the rows gathered so far without it.
			if (includePickUp()) 
				adresses.add(getPickUpAddress());
			
			JdbcUtils.closeResultSet(ListAddressRs);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// On any failure the addresses collected so far are returned, so the result is never
			// null.
			return adresses;
		}
		finally
		{
			JdbcWrapper.closeSession(jdbc);
			JapeSession.close(hnd);
		}
		
		return adresses;
	}
	
	public Boolean useContactAddress()
	{
		try 
		{
			Boolean contactDeliveryAddressParam = MGECoreParameter.getParameterAsBoolean("mge.com.usa.endereco.entrega.contato");
			Boolean configContactDelivery = partnerVO.asBoolean("PECEND");
			
			// Both the system parameter and the partner's PECEND flag must be true; a null from
			// either fails on unboxing, and the exception yields false.
			return contactDeliveryAddressParam && configContactDelivery;
		} 
		catch (Exception e) 
		{
			return false;
		}
	}
	
	public Boolean includePickUp() throws Exception {
		
		JapeSession.SessionHandle hnd = null;
		DynamicVO configNewOrderVO;
		JapeWrapper configNewOrderDAO;
		
		try {
			hnd = JapeSession.open();
			
			configNewOrderDAO = JapeFactory.dao("PecConfiguracaoNovoPedido");
			// Reads the configuration row with the highest CODNPD, so the latest configuration
			// decides.
			configNewOrderVO = configNewOrderDAO.findOne("CODNPD = (SELECT MAX(CODNPD) FROM PECNPD )");
			return configNewOrderVO.asBoolean("RETIRARLOCAL");
			
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while reading the configuration means no pick-up entry.
			return false;
		} finally {
			JapeSession.close(hnd);
		}
	}
	
	public BigDecimal findDeliveryContact(BigDecimal codEntrega) 
	{
		
		JapeSession.SessionHandle hnd = null;
		NativeSql addressSql = null;
		ResultSet addressRs = null;
		JdbcWrapper jdbc = null;
		
		try 
		{
			hnd = JapeSession.open();
			EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfFacade.getJdbcWrapper();
			jdbc.openSession();

			addressSql = new NativeSql(jdbc);
			// Matches the same four keys CreditLimitHelper uses on PECENT and returns the
			// address's delivery contact id, or null when no row matches or the query fails.
			addressSql.appendSql("SELECT CODCTTENT FROM PECENT WHERE CODENT = :CODENT AND CODPARC = :CODPARC AND CODUSU = :CODUSU AND CODCTT = :CODCTT");
			addressSql.setNamedParameter("CODUSU", this.userId);
			addressSql.setNamedParameter("CODPARC", this.partnerId);
			addressSql.setNamedParameter("CODCTT", this.contactId);
			addressSql.setNamedParameter("CODENT", codEntrega);
			addressRs = addressSql.executeQuery();
			
			if(addressRs.next())
				return addressRs.getBigDecimal("CODCTTENT");
			
			JdbcUtils.closeResultSet(addressRs);
			
		} catch (Exception e) 
		{
			e.printStackTrace();
			return null;
		} finally 
		{
			JdbcWrapper.closeSession(jdbc);
			JapeSession.close(hnd);
		}
		
		return null;
	}
	
	/**
	 * Finds the address of a delivery contact and returns it as an Address with its credit limit
	 * attached, or null when nothing matches or the query fails. CODPARC is bound from the current
	 * authenticated session, while the CreditLimitHelper built below uses this instance's fields.
	 */
	public Address findDeliveryContact(BigDecimal idUser, BigDecimal idContact, BigDecimal idAddress) 
	{
		
		JapeSession.SessionHandle hnd = null;
		NativeSql addressSql = null;
		ResultSet addressRs = null;
		JdbcWrapper jdbc = null;
		
		try 
		{
			hnd = JapeSession.open();
			EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfFacade.getJdbcWrapper();
			jdbc.openSession();

			// The SQL resource is loaded relative to SaveEditOrderHelper.
			addressSql = new NativeSql(jdbc, SaveEditOrderHelper.class, "EditOrderHelper_queFindDeliveryContact.sql");
			addressSql.setNamedParameter("CODUSU", idUser);
			addressSql.setNamedParameter("CODPARC", PecAuth.getCurrent().getIdPartner());
			addressSql.setNamedParameter("CODCTT", idContact);
			addressSql.setNamedParameter("CODCTTENT", idAddress);
			addressRs = addressSql.executeQuery();
			
			if(addressRs.next()) 
			{
				SkwAddress skwAddress = new SkwAddress(addressRs);
				
				try {
					CreditLimitHelper creditLimitHelper = new CreditLimitHelper(this, addressRs.getBigDecimal("CODENT"));
					skwAddress.setCreditLimit(creditLimitHelper.calculate());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Only the first matching row is used; a failed credit calculation still returns
				// the address, without a limit.
				return skwAddress.toAddress();
			}
			
			JdbcUtils.closeResultSet(addressRs);
			
		} catch (Exception e) 
		{
			e.printStackTrace();
			return null;
		} finally 
		{
			JdbcWrapper.closeSession(jdbc);
			JapeSession.close(hnd);
		}
		
		return null;
	}
	
	private SkwAddress getPickUpAddress () throws Exception {
		
		SkwAddress skwAddress = new SkwAddress();
		
		// -1 marks the pick-up entry in both the delivery address id and entId, and its credit
		// limit is null.
		skwAddress.setDeliveryAddressId(BigDecimal.valueOf(-1L));
		skwAddress.setDescriptionDeliveryAddress("RETIRAR NO LOCAL");
		skwAddress.setAddressId(partnerVO.asBigDecimal("CODEND"));
		// Address, city, district and region names are looked up by primary key from ids stored on
		// the partner; any exception here propagates to list, which then leaves the pick-up entry
		// out.
		skwAddress.setAddressName(((DynamicVO)JapeFactory.dao("Endereco").findByPK(skwAddress.getAddressId())).asString("NOMEEND"));
		skwAddress.setCityId(partnerVO.asBigDecimal("CODCID"));
		skwAddress.setCityName(((DynamicVO)JapeFactory.dao("Cidade").findByPK(skwAddress.getCityId())).asString("NOMECID"));
		skwAddress.setDistrictId(partnerVO.asBigDecimal("CODBAI"));
		skwAddress.setDistrictName(((DynamicVO)JapeFactory.dao("Bairro").findByPK(skwAddress.getDistrictId())).asString("NOMEBAI"));
		skwAddress.setNumber(partnerVO.asString("NUMEND"));
		skwAddress.setZipCode(partnerVO.asString("CEP"));
		skwAddress.setComplement(partnerVO.asString("COMPLEMENTO"));
		skwAddress.setUfId(partnerVO.asBigDecimal("CODREG"));
		skwAddress.setUf(((DynamicVO)JapeFactory.dao("Regiao").findByPK(skwAddress.getUfId())).asString("NOMEREG"));
		skwAddress.setContactName(partnerVO.asString("NOMEPARC"));
		skwAddress.setCreditLimit(null);
		skwAddress.setEntId(BigDecimal.valueOf(-1L).longValue());

		return skwAddress;
	}

}
