/*
 * Looks up, at construction, the presentation column linked from a given field of a given entity,
 * and keeps its name, table and destination instance name. The constructor runs one native query
 * through the DWF facade's JDBC wrapper, and exists() then tells whether a row was found.
 */
package br.com.meldaria.code.pec.adapter.shared.search;

import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.JdbcUtils;
import com.meldaria.util.StringUtils;

import java.math.BigDecimal;
import java.sql.ResultSet;

public class PecPresentationField {
	
	private String name;
	private String table;
	private String entity;
	
	public PecPresentationField(String entity, BigDecimal idField) {
		findPresentationField(entity, idField);
	}
	
	/**
	 * Returns false when the query found no row or failed, since name and table then stay null.
	 */
	public boolean exists() {
		return StringUtils.isNotEmpty(name) && StringUtils.isNotEmpty(table);		
	}
	
	private void findPresentationField(String entity, BigDecimal idField) {
		JdbcWrapper jdbc = null;
		NativeSql sql = null;
		
		try {
			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfEntityFacade.getJdbcWrapper();
			
			sql = new NativeSql(jdbc);
			// The subquery turns the entity name into its instance number. The join follows the
			// link whose origin is that field and instance to the destination field, then keeps
			// columns with APRESENTACAO = 'S' in the destination field's table.
			sql.appendSql(
				"SELECT CAM.NOMETAB, CAM.NOMECAMPO, INS.NOMEINSTANCIA FROM TDDCAM CAM, " +
				"TDDCAM CAMLIG INNER JOIN TDDLGC LGC ON CAMLIG.NUCAMPO = LGC.NUCAMPODEST AND LGC.NUCAMPOORIG = :IDFIELD AND LGC.NUINSTORIG = (SELECT NUINSTANCIA  FROM TDDINS WHERE NOMEINSTANCIA = :ENTITY) " + 
				"INNER JOIN TDDINS INS ON INS.NUINSTANCIA = LGC.NUINSTDEST " +
				"WHERE CAM.APRESENTACAO = 'S' AND CAM.NOMETAB = CAMLIG.NOMETAB"
			);
			
			sql.setNamedParameter("IDFIELD", idField);
			sql.setNamedParameter("ENTITY", entity);
			final ResultSet rs = sql.executeQuery();
			
			// Only the first row is read. With no ORDER BY, the database decides which row comes
			// first when several qualify.
			if (rs.next()) {
				this.name = rs.getString("NOMECAMPO");
				this.table = rs.getString("NOMETAB");
				this.entity = rs.getString("NOMEINSTANCIA");
			}
			
			JdbcUtils.closeResultSet(rs);
		} catch (Exception e) {
			// Errors are printed and leave the fields null; in every case the finally block
			// releases the statement and the JDBC session.
			e.printStackTrace();
		} finally {
			NativeSql.releaseResources(sql);
			JdbcWrapper.closeSession(jdbc);
		}
	}

	public String getName() {
		return name;
	}

	public String getTable() {
		return table;
	}
	
	public String getEntity() {
		return entity;
	}

}
