/*
 * Validates the SQL expression of a PecFiltros row before it is inserted or updated, and renumbers
 * ORDEM across PecFiltros after a delete. Both before-hooks read TIPO, ISMOD, EXPRESSAO and
 * TIPOAPRES from the event's value object. Unless ISMOD is set, they pass these to
 * verificaExpressao. That method throws MGEModelException on the first rule the text breaks, which
 * stops the save. The placeholders it requires depend on the filter type. A date presentation also
 * requires a date-format call whose syntax depends on the connected database.
 */
package br.com.meldaria.code.pec.listeners;

import br.com.meldaria.code.pec.enums.TipoFiltroEnum;
import br.com.meldaria.code.pec.helper.busca.BuscaHelper;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.jape.event.PersistenceEvent;
import br.com.meldaria.jape.event.PersistenceEventAdapter;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.labs.homologacao.InspetorUtils;

import com.meldaria.util.StringUtils;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class PecFiltrosListener extends PersistenceEventAdapter
{
	private static final long serialVersionUID = 1L;

	@Override
	public void beforeInsert( PersistenceEvent event ) throws Exception
	{
		DynamicVO filtroVo = ( DynamicVO ) event.getVo();

		TipoFiltroEnum tipo = TipoFiltroEnum.getBySigla( filtroVo.asString( "TIPO" ) );

		// Rows flagged ISMOD skip every expression check.
		if ( !filtroVo.asBoolean( "ISMOD" ) )
		{
			this.verificaExpressao( tipo, filtroVo.asClob( "EXPRESSAO" ), filtroVo.asString( "TIPOAPRES" ) );
		}
	}

	@Override
	public void beforeUpdate( PersistenceEvent event ) throws Exception
	{
		DynamicVO filtroVo = ( DynamicVO ) event.getVo();

		TipoFiltroEnum tipo = TipoFiltroEnum.getBySigla( filtroVo.asString( "TIPO" ) );

		if ( !filtroVo.asBoolean( "ISMOD" ) )
		{
			// Same check as on insert, run on every update whatever fields changed.
			this.verificaExpressao( tipo, filtroVo.asClob( "EXPRESSAO" ), filtroVo.asString( "TIPOAPRES" ) );
		}
	}

	@Override
	public void afterDelete( PersistenceEvent event ) throws Exception
	{
		// Runs once per deleted row and renumbers the whole table, not only the rows after the
		// removed one.
		this.atualizarOrdemCampos();
	}

	/**
	 * Throws on the first failed rule; returning normally means the expression passed for its type
	 * and presentation.
	 */
	private void verificaExpressao( TipoFiltroEnum tipo, char[] regraClob, String tipoApresentacao ) throws MGEModelException
	{
		if ( regraClob == null )
		{
			throw new MGEModelException( "Por favor defina a expressão!" );
		}

		String regra = new String( regraClob );
		// Line breaks become spaces because String.matches with '.*' does not cross line
		// terminators, so a placeholder on a second line would otherwise fail every check below.
		regra = regra.replaceAll( "\r", " " );
		regra = regra.replaceAll( "\n", " " );

		// A null CLOB and an empty text get the same message.
		if ( StringUtils.isEmpty( regra ) )
		{
			throw new MGEModelException( "Por favor defina a expressão!" );
		}

		if ( TipoFiltroEnum.CHECKBOX.equals( tipo ) )
		{
			// Spaces are removed and case raised first, so 'codprod = tgfpro.codprod' passes as
			// 'CODPROD=TGFPRO.CODPROD'.
			if ( !regra.toUpperCase().replace( " ", "" ).matches( ".*CODPROD=TGFPRO.CODPROD.*" ) )
			{
				throw new MGEModelException( "Por favor defina na sua regra a identificação do produto 'CODPROD = TGFPRO.CODPROD'" );
			}
		}
		else if ( TipoFiltroEnum.RANGE.equals( tipo ) )
		{
			// A range filter needs both bounds, checked separately so the message names the
			// missing one; '${valor1}' also passes since the text is uppercased.
			if ( !regra.toUpperCase().matches( ".*\\$\\{VALOR1\\}.*" ) )
			{
				throw new MGEModelException( "Por favor defina na sua regra a váriável ${VALOR1}" );
			}

			if ( !regra.toUpperCase().matches( ".*\\$\\{VALOR2\\}.*" ) )
			{
				throw new MGEModelException( "Por favor defina na sua regra a váriável ${VALOR2}" );
			}
		}
		else if ( TipoFiltroEnum.RANGE.equals( tipo ) )
		{
			if ( !regra.toUpperCase().matches( ".*\\$\\{VALOR\\}.*" ) )
			{
				throw new MGEModelException( "Por favor defina na sua regra a váriável ${VALOR}" );
			}

			if ( !regra.toUpperCase().matches( ".*EXISTS.*" ) && !regra.toUpperCase().matches( ".*IN.*" ) )
			{
				throw new MGEModelException( "A expressão deve conter as expressões 'EXISTS' ou 'IN'" );
			}
		}
		else
		{
			// Any type that matches neither CHECKBOX nor RANGE needs the single ${VALOR}
			// placeholder.
			if ( !regra.toUpperCase().matches( ".*\\$\\{VALOR\\}.*" ) )
			{
				throw new MGEModelException( "Por favor defina na sua regra a váriável ${VALOR}" );
			}
		}

		// Presentation 'D' also requires the date column to be turned into year-month-day text,
		// with the syntax chosen by the connected database.
		if ( "D".equals( tipoApresentacao ) )
		{
			if ( InspetorUtils.isOracleDb() )
			{
				// Both tokens must appear somewhere, not necessarily together; TO_CHAR(DTNEG,
				// 'yyyymmdd') passes after uppercasing.
				if ( !regra.toUpperCase().matches( ".*TO_CHAR.*" ) ||
				     !regra.toUpperCase().matches( ".*YYYYMMDD.*" )
						)
				{
					throw new MGEModelException( "Por favor formate a coluna de data (TO_CHAR(COLUNA, 'YYYYmmdd')" );
				}
			}
			else
			{
				// Outside Oracle the text must contain both 'CONVERT(NVARCHAR(10' and '112)', as
				// in CONVERT(NVARCHAR(10), DTNEG, 112).
				if ( !regra.toUpperCase().matches( ".*CONVERT\\(NVARCHAR\\(10.*" ) ||
				     !regra.toUpperCase().matches( ".*112\\).*" )
						)
				{
					throw new MGEModelException( "Por favor formate a coluna de data (CONVERT(NVARCHAR(10),COLUNA,112)" );
				}
			}
		}
	}

	private void atualizarOrdemCampos() throws Exception
	{
		// Every PecFiltros row is renumbered from 1 following its current ORDEM, so three
		// remaining rows get ORDEM 1, 2 and 3.
		Collection<DynamicVO> filtrosVO = BuscaHelper.busca( "PecFiltros", "1 = 1", "ORDEM", null, null );
		// A null result leaves every row as it is.
		if ( filtrosVO != null )
		{
			Map<String, Object> campos;
			Integer seq = 1;
			for ( DynamicVO filtroVO : filtrosVO )
			{
				campos = new HashMap<String, Object>();

				campos.put( "ORDEM", new BigDecimal( seq ) );

				// Each row is updated by its CODCFG, CODFTR and ORIGEM values, with only the new
				// ORDEM.
				BancoUtils.atualizar( "PecFiltros", new Object[]{ filtroVO.asBigDecimal( "CODCFG" ),
																															 filtroVO.asBigDecimal( "CODFTR" ),
																															 filtroVO.asString( "ORIGEM" )
				}, campos );
				seq++;
			}
		}
	}
}
