/*
 * Prevents two PECRCB restriction rows with the same combination of user, partner and contact
 * codes. Both hooks pass CODUSU, CODPARC and CODCTT to validar. validar asks existe for the code
 * of a stored row with exactly those three values. If one is found, it throws MGEModelException
 * naming that row. Updates are checked only when one of the three codes changes.
 */
package br.com.meldaria.code.pec.listeners;

import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.event.ModifingFields;
import br.com.meldaria.jape.event.PersistenceEvent;
import br.com.meldaria.jape.event.PersistenceEventAdapter;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.JdbcUtils;

import java.math.BigDecimal;
import java.sql.ResultSet;

public class PecRestricaoCabecalhoListener extends PersistenceEventAdapter
{
	private static final long serialVersionUID = 1L;

	@Override
	public void beforeInsert( PersistenceEvent event ) throws Exception
	{
		DynamicVO restricaoVO = ( DynamicVO ) event.getVo();

		this.validar( restricaoVO.asBigDecimal( "CODUSU" ), restricaoVO.asBigDecimal( "CODPARC" ), restricaoVO.asBigDecimal( "CODCTT" ) );
	}

	@Override
	public void beforeUpdate( PersistenceEvent event ) throws Exception
	{
		DynamicVO restricaoVO = ( DynamicVO ) event.getVo();
		ModifingFields modifingFields = event.getModifingFields();

		if ( modifingFields.isModifing( "CODUSU" ) || modifingFields.isModifing( "CODPARC" ) || modifingFields.isModifing( "CODCTT" ) )
		{
			this.validar( restricaoVO.asBigDecimal( "CODUSU" ), restricaoVO.asBigDecimal( "CODPARC" ), restricaoVO.asBigDecimal( "CODCTT" ) );
		}
	}

	private void validar( BigDecimal codUsuario, BigDecimal codParceiro, BigDecimal codContato ) throws MGEModelException
	{
		BigDecimal codRestricao = this.existe( codUsuario, codParceiro, codContato );
		if ( codRestricao != null )
		{
			// Example: a duplicate of restriction 15 yields 'Restrição já cadastrada!
			// (Código:15)'.
			throw new MGEModelException( "Restrição já cadastrada! (Código:" + codRestricao + ")" );
		}
	}

	/**
	 * Returns the CODRCB of the first matching row, or null when none matches.
	 */
	private BigDecimal existe( BigDecimal codUsuario, BigDecimal codParceiro, BigDecimal codContato )
	{
		JdbcWrapper jdbc = null;
		NativeSql sql = null;
		ResultSet rs = null;

		try
		{
			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfEntityFacade.getJdbcWrapper();
			sql = new NativeSql( jdbc );

			sql.appendSql( "SELECT CODRCB FROM PECRCB WHERE 1 = 1  " );
			// A null code becomes IS NULL rather than a parameter, so it matches only rows where
			// that field is also null; user 5 with no partner or contact matches only rows with
			// CODUSU 5 and both others null.
			if ( codUsuario != null )
			{
				sql.appendSql( " AND CODUSU = :CODUSU" );
				sql.setNamedParameter( "CODUSU", codUsuario );
			}
			else
			{
				sql.appendSql( " AND CODUSU IS NULL" );
			}
			if ( codParceiro != null )
			{
				sql.appendSql( " AND CODPARC = :CODPARC" );
				sql.setNamedParameter( "CODPARC", codParceiro );
			}
			else
			{
				sql.appendSql( " AND CODPARC IS NULL" );
			}
			if ( codContato != null )
			{
				sql.appendSql( " AND CODCTT = :CODCTT" );
				sql.setNamedParameter( "CODCTT", codContato );
			}
			else
			{
				sql.appendSql( " AND CODCTT IS NULL" );
			}

			rs = sql.executeQuery();

			if ( rs.next() )
			{
				return rs.getBigDecimal( "CODRCB" );
			}

			return null;
		}
		catch ( Exception e )
		{
			// On any exception the stack trace is printed and null is returned, which validar
			// treats as no duplicate.
			e.printStackTrace();
			return null;
		}
		finally
		{
			NativeSql.releaseResources( sql );
			JdbcUtils.closeResultSet( rs );
			JdbcWrapper.closeSession( jdbc );
		}
	}

}
