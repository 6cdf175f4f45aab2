/*
 * On product update, checks that a product used in the client portal still has a unit to sell in.
 * That is either the default-unit flag PECUNPADRAO or an active alternative unit with EXIBEUNI
 * 'S'. The static overload is shared with VolumeAlternativoListener, which passes the unit being
 * changed so that unit is left out of the count.
 */
package br.com.meldaria.code.pec.listeners;

import br.com.meldaria.jape.event.ModifingFields;
import br.com.meldaria.jape.event.PersistenceEvent;
import br.com.meldaria.jape.event.PersistenceEventAdapter;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.MGEModelException;

import java.util.Collection;

public class ProdutoListener extends PersistenceEventAdapter
{
	@Override
	public void beforeUpdate( PersistenceEvent event ) throws Exception
	{
		DynamicVO produtoVO = ( DynamicVO ) event.getVo();
		ModifingFields modifingFields = event.getModifingFields();

		// First case: the portal is already in use and the default unit is being switched off.
		if ( produtoVO.asBoolean( "USAPEC" ) && modifingFields.isModifing( "PECUNPADRAO" ) && !produtoVO.asBoolean( "PECUNPADRAO" ) )
		{
			if ( !this.existeUnidadeAlternativaConfigurada( produtoVO ) )
			{
				throw new MGEModelException( "Para desabilitar a Unidade Padrão, deve haver ao menos uma Unidade Alternativa configurada e marcada para utilizar no Portal do Cliente." );
			}
		}
		else if ( modifingFields.isModifing( "USAPEC" ) && produtoVO.asBoolean( "USAPEC" ) )
		{
			// Second case: the portal flag is being switched on; with the default unit on, no
			// alternative unit is needed.
			if ( !produtoVO.asBoolean( "PECUNPADRAO" ) )
			{
				if ( !this.existeUnidadeAlternativaConfigurada( produtoVO ) )
				{
					throw new MGEModelException( "Para utilizar o produto no Portal do Cliente configure ao menos uma unidade!" );
				}
			}
		}
	}

	public Boolean existeUnidadeAlternativaConfigurada( DynamicVO produtoVO )
	{
		// Null code and control disable the exclusion, so any active unit with EXIBEUNI 'S'
		// counts.
		return ProdutoListener.existeUnidadeAlternativaConfigurada( produtoVO, null, null );
	}

	public static Boolean existeUnidadeAlternativaConfigurada( DynamicVO produtoVO, String codVol, String controle )
	{
		// Reads the product's VolumeAlternativo collection from the value object; a null or empty
		// collection yields false.
		Collection<DynamicVO> volumesVOs = ( Collection<DynamicVO> ) produtoVO.getProperty( "VolumeAlternativo" );

		if ( ( volumesVOs != null ) && !volumesVOs.isEmpty() )
		{
			for ( DynamicVO volumeVO : volumesVOs )
			{
				if ( volumeVO.asBoolean( "ATIVO" ) )
				{
					// With both values given, the unit matching both CODVOL and CONTROLE is
					// skipped; for 'CX' and 'A', a unit 'CX' with control 'B' still counts. Giving
					// only one of the two acts like giving none.
					if ( ( codVol != null ) && ( controle != null ) )
					{
						//O sistema verificara yah o proprio volume, que nao tem interessa!
						if ( "S".equals( volumeVO.asString( "EXIBEUNI" ) ) && ( !codVol.equals( volumeVO.asString( "CODVOL" ) ) || !controle.equals( volumeVO.asString( "CONTROLE" ) ) ) )
						{
							return true;
						}
					}
					else
					{
						if ( "S".equals( volumeVO.asString( "EXIBEUNI" ) ) )
						{
							return true;
						}
					}
				}

			}
		}

		return false;
	}
}
