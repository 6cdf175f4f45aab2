/*
 * Finds the service-order stage that a TCSOSE record has reached and builds the stage list shown
 * for it. Stages come from PecStatusOrdemServico, and each stage's SQL rule is checked against the
 * given NUMOS. The highest matching ordem becomes current. findEtapasStatusPedido reuses that
 * result to set display flags, and listStatusKeyValue keeps a static key/value cache of the same
 * rows.
 */
package br.com.meldaria.code.pec.helper;

import br.com.meldaria.code.pec.model.KeyValueObject;
import br.com.meldaria.code.pec.model.StatusOrdemServico;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.StringUtils;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StatusOrdemServicoHelper {

	// Cached key/value list, reloaded when listStatusKeyValue(true) is called
	public static List<KeyValueObject> LISTA_STATUS = new ArrayList<KeyValueObject>();

	public static List<StatusOrdemServico> listStatus(){
		List<StatusOrdemServico> listaStatus = new ArrayList<StatusOrdemServico>();
		JapeSession.SessionHandle hnd = null;
		try {
			hnd = JapeSession.open();

			JapeWrapper statusDAO = JapeFactory.dao("PecStatusOrdemServico");

			// Reads all stage rows with no ordering, so later steps compare ordem values instead
			// of list positions.
			Collection<DynamicVO> statusVOs = statusDAO.find(" 1= 1 ");
			for (DynamicVO statusVo : statusVOs) {
				listaStatus.add(new StatusOrdemServico(statusVo));
			}

			return listaStatus;

		} catch (Exception e) {
			return new ArrayList<StatusOrdemServico>();
		}
		finally {
			JapeSession.close(hnd);
		}
	}

	public static List<KeyValueObject> listStatusKeyValue() throws Exception{
		return listStatusKeyValue(false);
	}

	public static List<KeyValueObject> listStatusKeyValue(Boolean atualizar) throws Exception{

		// An empty cache always forces a reload, so an empty table is queried on every call; a
		// null atualizar fails on unboxing only when the cache holds entries.
		if(!LISTA_STATUS.isEmpty() && !atualizar) {
			return LISTA_STATUS;
		}else {
			List<KeyValueObject> listaStatus = new ArrayList<KeyValueObject>();
			JapeSession.SessionHandle hnd = null;
			try {
				hnd = JapeSession.open();

				JapeWrapper statusDAO = JapeFactory.dao("PecStatusOrdemServico");

				Collection<DynamicVO> statusVOs = statusDAO.find(" 1 = 1 ");

				for (DynamicVO statusVO : statusVOs) {
					listaStatus.add(new KeyValueObject(statusVO.asBigDecimal("ORDEM"),statusVO.asString("TITULO"), null, statusVO.asString("COR")));
				}

				// This is reached only after a full load, so a failed reload leaves the previous
				// cache in place.
				LISTA_STATUS = listaStatus;

				return listaStatus;
			}
			catch (Exception e) {
				e.printStackTrace();
				return new ArrayList<KeyValueObject>();
			}
			finally {
				JapeSession.close(hnd);
			}
		}
	}

	public static StatusOrdemServico findStatusOrdemServico(BigDecimal numOS) throws Exception {
		List<StatusOrdemServico> listaStatus = listStatus();
		StatusOrdemServico statusOSAtual = null;

		for (StatusOrdemServico statusOS : listaStatus) {
			// A stage wins if its rule holds and its ordem beats the current pick. Example:
			// matches at ordem 2 and 4 return ordem 4, while a tie keeps the earlier stage.
			if(statusFinalizado(numOS, statusOS.getRegra()) && (statusOSAtual == null || statusOS.getOrdem() > statusOSAtual.getOrdem())){
				statusOS.setIsAtual(true);
				statusOSAtual = statusOS;
			}else{
				statusOS.setIsAtual(false);
			}
		}

		// This is null when no stage rule matched.
		return statusOSAtual;
	}

	public static List<StatusOrdemServico> findEtapasStatusPedido(BigDecimal numOS, Boolean isMobile) throws Exception {
		List<StatusOrdemServico> listaStatus = listStatus();
		// Works on a separate list instance, so flags set inside findStatusOrdemServico do not
		// affect listaStatus.
		StatusOrdemServico statusOSAtual = findStatusOrdemServico(numOS);

		for (StatusOrdemServico statusOS : listaStatus) {
			// The current stage is matched by ordem; when nothing matched, the stage with ordem 1
			// is treated as current.
			if((statusOSAtual == null && 1 == statusOS.getOrdem()) || (statusOSAtual != null && statusOSAtual.getOrdem() == statusOS.getOrdem())){
				statusOS.setIsAtual(true);
			}else{
				if(isMobile){
					// Mobile flags the current stage and all lower ones, for example ordem 1 to 2
					// when current is 2; desktop flags only the current stage.
					statusOS.setIsAtual((statusOSAtual != null && statusOSAtual.getOrdem() >= statusOS.getOrdem()));
				}else{
					statusOS.setIsAtual(false);
				}
			}

		}

		return listaStatus;
	}

	// The rule is a configured SQL condition evaluated against the TCSOSE row aliased PORTALCLIENTE
	private static Boolean statusFinalizado(BigDecimal numOs, String regra) throws Exception{
		if(StringUtils.isEmpty(regra)){ return false;}
		try {
			JdbcWrapper jdbc = null;
			NativeSql sql = null;
			try {
				EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
				jdbc = dwfEntityFacade.getJdbcWrapper();

				sql = new NativeSql(jdbc);
				// The rule runs inside EXISTS and can refer to the alias PORTALCLIENTE; the outer
				// filter limits the check to the single NUMOS passed in.
				sql.appendSql("SELECT NUMOS FROM TCSOSE PORTALCLIENTE WHERE EXISTS ( ");
				sql.appendSql(regra);
				sql.appendSql(" ) AND PORTALCLIENTE.NUMOS = :NUMOS");
				sql.setNamedParameter("NUMOS", numOs);
				ResultSet rs = sql.executeQuery();

				if(rs.next()){
					return true;
				}

				return false;

			} finally {
				// Statement and JDBC session are released before the result leaves the method.
				NativeSql.releaseResources(sql);
				JdbcWrapper.closeSession(jdbc);
			}
		} catch (Exception e) {
			// Bad rule SQL or any database error is treated as the stage not being reached.
			return false;
		}
	}


	public static Boolean exibir() {
		JapeSession.SessionHandle hnd = null;
		try {
			hnd = JapeSession.open();
			JapeWrapper statusDAO = JapeFactory.dao("PecStatusOrdemServico");

			// Any one configured stage makes this return true; errors return false.
			DynamicVO statusVO = statusDAO.findOne("1 = 1");

			if(statusVO != null) {
				return true;
			}

			return false;

		} catch (Exception e) {
			return false;
		}
		finally {
			JapeSession.close(hnd);
		}
	}
}
