/*
 * Guards PecLayout rows. Before insert or update, it requires a company in multi-company mode,
 * allows one active layout per company and reformats the phone. Before delete, it removes the
 * layout's banners. validaLayoutAtivos and removerBanners each open and release their own database
 * resources. validaTelefone writes the formatted number back into the value object, so the save
 * stores it.
 */
package br.com.meldaria.code.pec.listeners;

import br.com.meldaria.code.pec.helper.PreferenciasSistemaHelper;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.event.ModifingFields;
import br.com.meldaria.jape.event.PersistenceEvent;
import br.com.meldaria.jape.event.PersistenceEventAdapter;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.util.FinderWrapper;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.JdbcUtils;
import com.meldaria.util.StringUtils;

import java.math.BigDecimal;
import java.sql.ResultSet;

public class PecLayoutListener extends PersistenceEventAdapter
{
	private static final long serialVersionUID = 1L;

	@Override
	public void beforeInsert( PersistenceEvent event ) throws Exception
	{
		DynamicVO layoutVO = ( DynamicVO ) event.getVo();

		// Runs before the active-layout check, so a missing company in multi-company mode is
		// reported first.
		this.validaMultiEmpresa( layoutVO );

		if ( !"N".equals( layoutVO.asString( "ATIVO" ) ) )
		{
			this.validaLayoutAtivos( layoutVO.asBigDecimal( "CODEMP" ) );
		}

		// On insert the phone is always checked and formatted, even when empty.
		this.validaTelefone( layoutVO );
	}

	@Override
	public void beforeUpdate( PersistenceEvent event ) throws Exception
	{
		DynamicVO layoutVO = ( DynamicVO ) event.getVo();
		ModifingFields modifingFields = event.getModifingFields();

		this.validaMultiEmpresa( layoutVO );

		// The single-active check runs on update only when ATIVO or CODEMP changes and the row
		// ends up active. On insert it runs unless the new row is marked inactive (ATIVO "N"; an
		// unset ATIVO takes the column default "S").
		if ( ( modifingFields.isModifing( "ATIVO" ) || modifingFields.isModifing( "CODEMP" ) ) && layoutVO.asBoolean( "ATIVO" ) )
		{
			this.validaLayoutAtivos( layoutVO.asBigDecimal( "CODEMP" ) );
		}

		// On update the phone is revisited only when TELEFONE itself changes; a change to EXBWPP
		// alone does not run validaTelefone.
		if ( modifingFields.isModifing( "TELEFONE" ) )
		{
			this.validaTelefone( layoutVO );
		}
	}

	@Override
	public void beforeDelete( PersistenceEvent event ) throws Exception
	{
		DynamicVO layoutVO = ( DynamicVO ) event.getVo();
		// Banners pointing at this CODLAY are removed before the layout row itself is deleted.
		this.removerBanners( layoutVO.asBigDecimal( "CODLAY" ) );
	}

	private void validaMultiEmpresa( DynamicVO layoutVO ) throws MGEModelException
	{
		// Outside multi-company mode a null CODEMP is accepted, and validaLayoutAtivos then looks
		// among rows with no company.
		if ( PreferenciasSistemaHelper.isMultiEmpresa() && ( layoutVO.asBigDecimal( "CODEMP" ) == null ) )
		{
			throw new MGEModelException( "Por favor informe a empresa!" );
		}
	}

	private void validaTelefone( DynamicVO layoutVO ) throws Exception
	{
		if ( !StringUtils.isEmpty( layoutVO.asString( "TELEFONE" ) ) )
		{
			String telefone = layoutVO.asString( "TELEFONE" );
			// Non-digit characters are stripped before formatting, and the formatted value
			// replaces the typed one in the row being saved.
			telefone = StringUtils.formataTelefone3( StringUtils.onlyNumber( telefone ) );
			layoutVO.setProperty( "TELEFONE", telefone );
		}
		else
		{
			// An empty phone is an error only when EXBWPP is set.
			if ( layoutVO.asBoolean( "EXBWPP" ) )
			{
				throw new MGEModelException( "Por favor informe o telefone!" );
			}
		}
	}

	/**
	 * Throws when a stored row with ATIVO 'S' has the given company; a null company matches only
	 * rows whose CODEMP is null, because '= NULL' would match nothing in SQL.
	 */
	private void validaLayoutAtivos( BigDecimal codEmp ) throws Exception
	{
		JdbcWrapper jdbc = null;
		NativeSql sql = null;
		ResultSet rs = null;

		try
		{
			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfEntityFacade.getJdbcWrapper();
			sql = new NativeSql( jdbc );

			sql.appendSql( "SELECT CODLAY FROM PECLAY WHERE ATIVO = 'S' " );
			if ( codEmp != null )
			{
				sql.appendSql( " AND CODEMP = :CODEMP" );
				sql.setNamedParameter( "CODEMP", codEmp );
			}
			else
			{
				sql.appendSql( " AND CODEMP IS NULL" );
			}

			rs = sql.executeQuery();

			if ( rs.next() )
			{
				// The first active layout found is named in the message by its CODLAY.
				throw new MGEModelException( String.format( "Já existe um layout ativo!<br> Para ativar este layout, desative o layout de código %d.", rs.getBigDecimal( "CODLAY" ).intValue() ) );
			}
		}
		finally
		{
			// The statement, result set and JDBC session are released in finally, also when the
			// duplicate exception is thrown.
			NativeSql.releaseResources( sql );
			JdbcUtils.closeResultSet( rs );
			JdbcWrapper.closeSession( jdbc );
		}
	}

	private void removerBanners( BigDecimal codLay ) throws Exception
	{
		JapeSession.SessionHandle hnd = null;

		try
		{
			// The removal runs in its own JapeSession, closed in finally even if removeByCriteria
			// fails.
			hnd = JapeSession.open();

			EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();

			FinderWrapper finderWrapper = new FinderWrapper( "PecBanner", "CODLAY = ?", codLay );
			dwfFacade.removeByCriteria( finderWrapper );
		}
		finally
		{
			JapeSession.close( hnd );
		}
	}
}
