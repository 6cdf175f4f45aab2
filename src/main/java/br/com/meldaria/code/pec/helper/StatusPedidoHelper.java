/*
 * Finds the order stage that a TGFCAB document has reached and produces the stage list used to
 * display its progress. Stages come from PecEtapasPedido, and each stage's SQL rule is run against
 * the given NUNOTA. findStatusPedido picks the highest ordem whose rule holds, and
 * findEtapasStatusPedido turns that into per-stage isAtual flags. listStatusKeyValue shares a
 * static key/value cache of the stage rows, and exibir reports whether any stage is configured.
 */
package br.com.meldaria.code.pec.helper;

import br.com.meldaria.code.pec.model.KeyValueObject;
import br.com.meldaria.code.pec.model.StatusPedido;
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
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StatusPedidoHelper {

	// Cached key/value list, reloaded when listStatusKeyValue(true) is called
	public static List<KeyValueObject> LISTA_STATUS = new ArrayList<KeyValueObject>();

	public static List<StatusPedido> listStatus(){
		List<StatusPedido> listaStatus = new ArrayList<StatusPedido>();
		JapeSession.SessionHandle hnd = null;
		try {
			hnd = JapeSession.open();

			JapeWrapper statusDAO = JapeFactory.dao("PecEtapasPedido");

			// Every row is loaded with no ORDER BY, so ordem values, not list positions, decide
			// which stage comes first.
			Collection<DynamicVO> statusVOs = statusDAO.find(" 1= 1 ");
			for (DynamicVO statusVo : statusVOs) {
				listaStatus.add(new StatusPedido(statusVo));
			}

			return listaStatus;

		} catch (Exception e) {
			return new ArrayList<StatusPedido>();
		}
		finally {
			JapeSession.close(hnd);
		}
	}

	public static List<KeyValueObject> listStatusKeyValue() throws Exception{
		return listStatusKeyValue(false);
	}

	public static List<KeyValueObject> listStatusKeyValue(Boolean atualizar) throws Exception{

		// The cached list is returned as is, so callers share one instance. An empty cache forces
		// a query each time, and a null atualizar throws NullPointerException once the cache is
		// filled.
		if(!LISTA_STATUS.isEmpty() && !atualizar) {
			return LISTA_STATUS;
		}else {
			List<KeyValueObject> listaStatus = new ArrayList<KeyValueObject>();
			JapeSession.SessionHandle hnd = null;
			try {
				hnd = JapeSession.open();

				JapeWrapper statusDAO = JapeFactory.dao("PecEtapasPedido");

				Collection<DynamicVO> statusVOs = statusDAO.find(" 1 = 1 ");

				for (DynamicVO statusVO : statusVOs) {
					// Each entry takes ORDEM, TITULO and COR from the row, with null as the third
					// argument.
					listaStatus.add(new KeyValueObject(statusVO.asBigDecimal("ORDEM"),statusVO.asString("TITULO"), null, statusVO.asString("COR")));
				}

				// The cache is swapped only after every row is read, so an error leaves the old
				// cache untouched.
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

	public static StatusPedido findStatusPedido(BigDecimal nuNota) throws Exception {
		// Each call builds new StatusPedido objects, so flags set here stay on this list.
		List<StatusPedido> listaStatus = listStatus();
		StatusPedido statusPedidoAtual = null;

		for (StatusPedido statusPedido : listaStatus) {
			// Tracks the matching stage with the largest ordem, keeping the first on ties.
			// Example: rules that hold for ordem 1, 2 and 3 give ordem 3. This costs one database
			// query per stage that has a rule.
			if(statusFinalizado(nuNota, statusPedido.getRegra()) && (statusPedidoAtual == null || statusPedido.getOrdem() > statusPedidoAtual.getOrdem())){
				statusPedido.setIsAtual(true);
				statusPedidoAtual = statusPedido;
			}else{
				statusPedido.setIsAtual(false);
			}
		}

		// This is null if no rule matched or the table is empty.
		return statusPedidoAtual;
	}

	public static List<StatusPedido> findEtapasStatusPedido(BigDecimal nuNota, Boolean isMobile) throws Exception {
		List<StatusPedido> listaStatus = listStatus();
		StatusPedido statusPedidoAtual = findStatusPedido(nuNota);

		for (StatusPedido statusPedido : listaStatus) {
			// A null result from findStatusPedido makes the stage with ordem 1 current, so a
			// document with no matching rule shows the first stage.
			if((statusPedidoAtual == null && 1 == statusPedido.getOrdem()) || (statusPedidoAtual != null && statusPedidoAtual.getOrdem() == statusPedido.getOrdem())){
				statusPedido.setIsAtual(true);
			}else{
				if(isMobile){
					// On mobile, stages at or below the current ordem are flagged too: current
					// ordem 2 flags 1 and 2 and leaves 3 off. Desktop flags only the current
					// stage.
					statusPedido.setIsAtual((statusPedidoAtual != null && statusPedidoAtual.getOrdem() >= statusPedido.getOrdem()));
				}else{
					statusPedido.setIsAtual(false);
				}
			}

		}

		return listaStatus;
	}

	private static Timestamp findDataFinalizacao(BigDecimal nuNota, String regra) throws Exception{
		if(StringUtils.isEmpty(regra)){ return null;}

		JdbcWrapper jdbc = null;
		NativeSql sql = null;
		try {
			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfEntityFacade.getJdbcWrapper();

			sql = new NativeSql(jdbc);
			sql.appendSql(	"SELECT (");
			sql.appendSql(     regra );
			sql.appendSql( " ) FROM TGFCAB CAB  WHERE CAB.NUNOTA = :NUNOTA");
			sql.setNamedParameter("NUNOTA", nuNota);
			ResultSet rs = sql.executeQuery();

			if(rs.next()){
				return rs.getTimestamp(1);
			}

			return null;

		} finally {
			NativeSql.releaseResources(sql);
			JdbcWrapper.closeSession(jdbc);
		}
	}

	// The rule is a configured SQL condition evaluated against the TGFCAB row aliased CABPORTALCLIENTE
	private static Boolean statusFinalizado(BigDecimal nuNota, String regra) throws Exception{
		// A null or empty rule returns false without opening a connection.
		if(StringUtils.isEmpty(regra)){ return false;}
		try {
			JdbcWrapper jdbc = null;
			NativeSql sql = null;
			try {
				EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
				jdbc = dwfEntityFacade.getJdbcWrapper();

				sql = new NativeSql(jdbc);
				// The rule is wrapped in EXISTS and may refer to CABPORTALCLIENTE; the outer
				// condition limits the match to the one NUNOTA given.
				sql.appendSql("SELECT NUNOTA FROM TGFCAB CABPORTALCLIENTE WHERE EXISTS ( ");
				sql.appendSql(regra);
				sql.appendSql(" ) AND CABPORTALCLIENTE.NUNOTA = :NUNOTA");
				sql.setNamedParameter("NUNOTA", nuNota);
				ResultSet rs = sql.executeQuery();

				if(rs.next()){
					return true;
				}

				return false;

			} finally {
				// Resources are released before the boolean is returned.
				NativeSql.releaseResources(sql);
				JdbcWrapper.closeSession(jdbc);
			}
		} catch (Exception e) {
			// Any error, including rule SQL that fails to run, counts as the stage not reached.
			return false;
		}
	}

	public static Boolean exibir() {
		JapeSession.SessionHandle hnd = null;
		try {
			hnd = JapeSession.open();
			JapeWrapper statusDAO = JapeFactory.dao("PecEtapasPedido");

			// One existing stage row is enough to return true; any failure returns false.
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
