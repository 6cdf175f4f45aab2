/*
 * Creates a new order note by copying a template header. It then builds one item record for each
 * requested item and inserts the items through CACHelper. gerar is the main path: it overrides the
 * template's fields, resolves the operation type, inserts the header, prices and locates each
 * item, and numbers the items in modelarItensNota. The other methods look up the template, the
 * partner's or the company's default stock location, whether the template's operation type
 * suggests the partner's location, and whether a note is confirmed.
 */
package br.com.meldaria.code.pec.helper;

import br.com.meldaria.code.pec.model.LancarPedido;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.bmp.PersistentLocalEntity;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.vo.PrePersistEntityState;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.comercial.BarramentoRegra;
import br.com.meldaria.modelcore.comercial.ComercialUtils;
import br.com.meldaria.modelcore.comercial.centrais.CACHelper;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;
import br.com.meldaria.modelcore.util.MGECoreParameter;
import br.com.meldaria.ws.ServiceContext;

import com.meldaria.util.BigDecimalUtil;
import com.meldaria.util.TimeUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class NotaHelper
{
	/**
	 * Precision used when dividing by 100 to get a discount value. The result is then rounded to
	 * the global price decimals.
	 */
	public static final MathContext MATH_CTX = new MathContext(64, RoundingMode.HALF_UP);

	public static BigDecimal findEmpresaModeloNota(BigDecimal nuNotaModelo) throws Exception
	{
		// A null or zero template number is rejected before any lookup. The result is the
		// template's CODEMP.
		if(nuNotaModelo == null || BigDecimal.ZERO.compareTo(nuNotaModelo) == 0)
			throw new MGEModelException("Modelo de nota não informado!");

		PersistentLocalEntity notaModeloEntity = findNotaModelo(nuNotaModelo);
		DynamicVO modeloNotaVO = (DynamicVO) notaModeloEntity.getValueObject();			
		return modeloNotaVO.asBigDecimal("CODEMP");
	}
	/**
	 * Returns the NUNOTA of the new header. Any failure, including a validation failure inside the
	 * try, is rethrown as an MGEModelException that carries only the original message.
	 */
	public static BigDecimal gerar(
				BigDecimal codParc, 
				BigDecimal nuNotaModelo, 
				Map<String, Object> campos, 
				List<LancarPedido.ItensPedido> itens) throws Exception
	{
		if(nuNotaModelo == null || BigDecimal.ZERO.compareTo(nuNotaModelo) == 0)
			throw new MGEModelException("Por favor informe o modelo da nota!");

		try {
			Boolean vendedorNoItem = MGECoreParameter.getParameterAsBoolean("com.gol.vendedor.item");
			ServiceContext ctx = ServiceContext.getCurrent();
			EntityFacade entityFacade = EntityFacadeFactory.getDWFFacade();			
			PersistentLocalEntity notaModeloEntity = findNotaModelo(nuNotaModelo);
			Timestamp dateNow = TimeUtils.getNow();

			DynamicVO modeloNotaVO = (DynamicVO) notaModeloEntity.getValueObject();
			// Clearing NUNOTA makes the copied header insert as a new note instead of pointing at
			// the template.
			modeloNotaVO.setProperty("NUNOTA", null);
			modeloNotaVO.setProperty("DTMOV", dateNow);
			modeloNotaVO.setProperty("DTNEG", dateNow);
			modeloNotaVO.setProperty("HRMOV", null); 
			modeloNotaVO.setProperty("STATUSNFE", null); 
			modeloNotaVO.setProperty("STATUSNOTA", "P"); 
			modeloNotaVO.setProperty("VLRNOTA", BigDecimal.ZERO); 			
			modeloNotaVO.setProperty("CODVEND", BigDecimal.ZERO);
			// The caller's fields are applied after the defaults, so a value in campos such as
			// CODVEND or STATUSNOTA overrides them.
			for(Map.Entry<String, Object> campo : campos.entrySet()) {
				modeloNotaVO.setProperty(campo.getKey(), campo.getValue());
			}
			
			// The operation type is read after campos is applied, so a CODTIPOPER passed by the
			// caller decides DHTIPOPER and TIPMOV. A missing value reads as zero.
			DynamicVO topVO = ComercialUtils.getTipoOperacao(modeloNotaVO.asBigDecimalOrZero("CODTIPOPER"));
			modeloNotaVO.setProperty("DHTIPOPER", topVO.getProperty("DHALTER"));
			modeloNotaVO.setProperty("TIPMOV", topVO.getProperty("TIPMOV"));		

			PrePersistEntityState cabPreState = PrePersistEntityState.build(entityFacade, "CabecalhoNota", modeloNotaVO, null, notaModeloEntity);
			CACHelper cacHelper = new CACHelper();
			BarramentoRegra bRegrasCab = cacHelper.incluirAlterarCabecalho(ctx, cabPreState); 
			DynamicVO novaNota = bRegrasCab.getState().getNewVO();
			if (novaNota == null) 
				throw new MGEModelException("Erro interno: Não foi possivel gerar a nota.");

			BigDecimal nuNota = novaNota.asBigDecimal("NUNOTA");

			List<DynamicVO> itensNotaVO = new ArrayList<DynamicVO>();
			Boolean utilizaLocal = PreferenciasSistemaHelper.utilizaLocal();
			Boolean utilizaLocalPadrao = PreferenciasSistemaHelper.getLocalPadraoUtilizaLocal();
			// These settings are read once for the whole note. The partner's location is looked up
			// only when the template's operation type has SUGERELOCALPARC set.
			Boolean sugereLocalPadraoParceio = sugereLocalPadraoPorParceiro();
			BigDecimal localPadrao = PreferenciasSistemaHelper.getLocalPadrao();
			BigDecimal localPadraoEmpresa = buscaLocalEmpresa(codParc, modeloNotaVO);
			BigDecimal localPadraoParceiro = sugereLocalPadraoParceio ? buscaLocalParceiro(codParc) : null;
			for(LancarPedido.ItensPedido itemNota : itens)
			{
				DynamicVO produtoVO = (DynamicVO) BancoUtils.findEntityVO("Produto", itemNota.getCodProd());
				// When the item's unit differs from the product's base unit, the price is replaced
				// by the alternative-volume value that ComercialUtils computes.
				if(!produtoVO.asString("CODVOL").equals(itemNota.getCodVol()))
				{
					itemNota.setValor(ComercialUtils.calcularVolumeAlternativo(produtoVO.asBigDecimal("CODPROD"), itemNota.getCodVol(), " ", BigDecimal.ONE,  itemNota.getValor()).getVlrVolAlternativo());
				}

				DynamicVO itemNotaVO = (DynamicVO) entityFacade.getDefaultValueObjectInstance("ItemNota");
				// A null location becomes zero before the choice below, so an item whose location
				// no rule sets is saved with zero.
				itemNota.setCodLocal(itemNota.getCodLocal() != null ? itemNota.getCodLocal() : BigDecimal.ZERO);		
				itemNotaVO.setProperty("CODPROD", itemNota.getCodProd());
				itemNotaVO.setProperty("QTDNEG", itemNota.getQuantidade());
				itemNotaVO.setProperty("CODVOL", itemNota.getCodVol());
				itemNotaVO.setProperty("CODVEND", vendedorNoItem ? novaNota.asBigDecimal("CODVEND") : BigDecimal.ZERO); 
				itemNotaVO.setProperty("VLRDESC", BigDecimal.ZERO);
				itemNotaVO.setProperty("PERCDESC", BigDecimal.ZERO);
				itemNotaVO.setProperty("QTDCONFERIDA", BigDecimal.ZERO);
				itemNotaVO.setProperty("QTDENTREGUE", BigDecimal.ZERO);
				itemNotaVO.setProperty("QTDFAT", BigDecimal.ZERO);
				itemNotaVO.setProperty("PESOLIQ", BigDecimal.ZERO);
				itemNotaVO.setProperty("PESOBRUTO", BigDecimal.ZERO);
				itemNotaVO.setProperty("VLRUNIT", itemNota.getValor());

				// Precedence: a nonzero partner location comes first. When locations are in use, a
				// nonzero company location comes next, then the product's default location if
				// USALOCAL is "S", then the system default location.
				if(localPadraoParceiro != null && localPadraoParceiro.compareTo(BigDecimal.ZERO) != 0){
					itemNota.setCodLocal(localPadraoParceiro);
				}else if(utilizaLocal){
					Boolean usaLocal = "S".equals(produtoVO.asString("USALOCAL"));
					BigDecimal codLocalPadrao = produtoVO.asBigDecimal("CODLOCALPADRAO");
					if(localPadraoEmpresa != null && localPadraoEmpresa.compareTo(BigDecimal.ZERO) != 0){
						itemNota.setCodLocal(localPadraoEmpresa);
					}else if(usaLocal && codLocalPadrao != null){
						itemNota.setCodLocal(codLocalPadrao);
					}else if(utilizaLocalPadrao){
						itemNota.setCodLocal(localPadrao);
					}
				}
					
				itemNotaVO.setProperty("CONTROLE", itemNota.getControle());
				// The location is written only after the choice above, so CODLOCALORIG holds the
				// chosen value.
				itemNotaVO.setProperty("CODLOCALORIG", itemNota.getCodLocal());

				// For example, VLRUNIT 25.00 with QTDNEG 10 gives VLRTOT 250.00. A missing value
				// counts as zero.
				BigDecimal valorTotal = itemNotaVO.asBigDecimalOrZero("VLRUNIT").multiply(itemNotaVO.asBigDecimalOrZero("QTDNEG"));
				itemNotaVO.setProperty("VLRTOT", valorTotal);

				if(itemNota.getDesconto() != null && BigDecimal.ZERO.compareTo(itemNota.getDesconto()) != 0){										
					System.out.println("[PEC][PEDICO][CALC][DESCONTO]");
					itemNotaVO.setProperty("PERCDESC", itemNota.getDesconto());
					// With PERCDESC 10: 250.00 × 10 / 100 = 25.00, rounded to the global price
					// decimals. VLRDESC becomes 25.00 and VLRTOT becomes 225.00.
					BigDecimal valorDesconto = BigDecimalUtil.getRounded(valorTotal.multiply(itemNotaVO.asBigDecimal("PERCDESC")).divide(BigDecimalUtil.CEM_VALUE, MATH_CTX), ComercialUtils.getDecimaisPrecoGlobal());
					itemNotaVO.setProperty("VLRDESC", valorDesconto);
					itemNotaVO.setProperty("VLRTOT", valorTotal.subtract(valorDesconto));
				}

				itensNotaVO.add(itemNotaVO);		
			}

			Collection<PrePersistEntityState> itensNotaPPS = modelarItensNota(itensNotaVO);			
			// The flag is on only while the items are inserted. The finally block turns it off
			// again even if the insert throws.
			JapeSession.putProperty("ignorar.liberacao.alcada", Boolean.TRUE);	
			try {
				cacHelper.incluirAlterarItem(nuNota, ctx, itensNotaPPS, false);		
			} finally {
				JapeSession.putProperty("ignorar.liberacao.alcada", Boolean.FALSE);	
			}

			return nuNota;
		} catch (Exception e) {
			e.printStackTrace();
			throw new MGEModelException(e.getMessage());
		}
	}

	/**
	 * Uses the partner's preferred company, or the template's CODEMP when the partner has none,
	 * and returns that company's LOCALPAD. If neither company is set, it returns null.
	 */
	public static BigDecimal buscaLocalEmpresa(BigDecimal codParc, DynamicVO modeloNotaVO) throws Exception {
		DynamicVO parceiroVO = (DynamicVO) BancoUtils.findEntityVO("Parceiro", codParc);		
		BigDecimal codEmp = parceiroVO.asBigDecimal("CODEMPPREF") != null ? parceiroVO.asBigDecimal("CODEMPPREF") : modeloNotaVO.asBigDecimal("CODEMP");					
		if(codEmp != null){
			DynamicVO empresaVO = (DynamicVO) BancoUtils.findEntityVO("EmpresaFinanceiro", codEmp);		
			return empresaVO.asBigDecimal("LOCALPAD");
		}
		return null;
	}


	public static BigDecimal buscaLocalParceiro(BigDecimal codParc) throws Exception {
		DynamicVO parceiroVO = (DynamicVO) BancoUtils.findEntityVO("Parceiro", codParc);		
		return parceiroVO.asBigDecimal("CODLOCALPADRAO");
	}

	/**
	 * Sets SEQUENCIA 1, 2, 3 and so on in list order, on the same VOs it is given. It opens its
	 * own session handle, and the finally block closes it and the JDBC wrapper even when building
	 * fails.
	 */
	public static Collection<PrePersistEntityState> modelarItensNota(List<DynamicVO> itensNotaVO) throws Exception
	{
		JapeSession.SessionHandle hnd = null;
		JdbcWrapper jdbc = null;
		try {
			hnd = JapeSession.open();		
			EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfFacade.getJdbcWrapper();
			Collection<PrePersistEntityState> itensNotaPPS = new ArrayList<PrePersistEntityState>();
			BigDecimal sequencia = BigDecimal.ONE;
			for(DynamicVO itemNotaVO : itensNotaVO){
				itemNotaVO.setProperty("SEQUENCIA", sequencia);
				PrePersistEntityState itemPreState = PrePersistEntityState.build(dwfFacade, "ItemNota", itemNotaVO);
				itensNotaPPS.add(itemPreState);
				sequencia = sequencia.add(BigDecimal.ONE);
			}		
			return itensNotaPPS;
		} finally {
			JdbcWrapper.closeSession(jdbc);
			JapeSession.close( hnd );
		}		
	}

	/**
	 * Returns the template header entity that gerar copies from.
	 */
	public static PersistentLocalEntity findNotaModelo(BigDecimal nuNotaModelo) throws Exception
	{
		EntityFacade entityFacade = EntityFacadeFactory.getDWFFacade();
		PersistentLocalEntity pedidoModeloEntity = entityFacade.findEntityByPrimaryKey("CabecalhoNota", nuNotaModelo);
		return pedidoModeloEntity;
	}

	public static DynamicVO findNota(BigDecimal nuNota) throws Exception
	{
		DynamicVO notaVO = JapeFactory.dao("CabecalhoNota").findOne("this.NUNOTA = (?)", new Object[]{nuNota});
		return notaVO;
	}
	
	/**
	 * Uses the template note from the system preferences. Any failure returns false instead of
	 * throwing.
	 */
	public static Boolean sugereLocalPadraoPorParceiro(){
		try {			
			return sugereLocalPadraoPorParceiro(PreferenciasSistemaHelper.getModeloNotaPedido());
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Any lookup failure is printed and returns false, so gerar never looks up the partner's
	 * location in that case.
	 */
	public static Boolean sugereLocalPadraoPorParceiro(BigDecimal nuNotaModelo){
		try {
			PersistentLocalEntity notaModeloEntity = findNotaModelo(nuNotaModelo);
			DynamicVO modeloNotaVO = (DynamicVO) notaModeloEntity.getValueObject();			
			DynamicVO topVO = ComercialUtils.getTipoOperacao(modeloNotaVO.asBigDecimalOrZero("CODTIPOPER"));
			return topVO.asBoolean("SUGERELOCALPARC");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}		
	}
	
	/**
	 * Throws when no note has this number. It returns true only when STATUSNOTA is "L".
	 */
	public static boolean notaConfirmada(BigDecimal nuNota) throws Exception
	{
		DynamicVO notaVO = JapeFactory.dao("CabecalhoNota").findOne("this.NUNOTA = (?)", new Object[]{nuNota});
		if(notaVO == null)
			throw new MGEModelException("Nota não encontrada.");
		String statusNota = notaVO.asString("STATUSNOTA");
		if("L".equals(statusNota))
			return true;
		else
			return false;
	}

	/**
	 * Acts only when PERCDESC is nonzero. The discount is subtracted from the item's current
	 * VLRTOT, not from valorTotal, so valorTotal sets only the discount amount.
	 */
	private static void recalculaValorDesconto(DynamicVO itemVO, BigDecimal valorTotal) throws Exception {		
		if(itemVO.asDouble("PERCDESC") != 0){
			BigDecimal valorDesconto = BigDecimalUtil.getRounded(valorTotal.multiply(itemVO.asBigDecimal("PERCDESC")).divide(BigDecimalUtil.CEM_VALUE, MATH_CTX), ComercialUtils.getDecimaisPrecoGlobal());
			itemVO.setProperty("VLRDESC", valorDesconto);
			itemVO.setProperty("VLRTOT", itemVO.asBigDecimal("VLRTOT").subtract(valorDesconto));
		}
	}

}
