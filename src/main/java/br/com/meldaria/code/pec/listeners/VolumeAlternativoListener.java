/*
 * Stops an alternative-unit update or delete that would leave a portal product with no unit to
 * sell in. Each hook loads the unit's product by CODPROD. When the change takes this unit out of
 * the portal, it calls ProdutoListener.existeUnidadeAlternativaConfigurada with this unit's CODVOL
 * and CONTROLE, so only the product's other units are searched.
 */
package br.com.meldaria.code.pec.listeners;

import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.jape.event.ModifingFields;
import br.com.meldaria.jape.event.PersistenceEvent;
import br.com.meldaria.jape.event.PersistenceEventAdapter;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.MGEModelException;

public class VolumeAlternativoListener extends PersistenceEventAdapter
{
	@Override
	public void beforeUpdate( PersistenceEvent event ) throws Exception
	{
		DynamicVO unidadeAlternativaVO = ( DynamicVO ) event.getVo();
		ModifingFields modifingFields = event.getModifingFields();

		// The product is loaded on every update, before the condition is evaluated, even when
		// neither watched field changes.
		DynamicVO produtoVO = ( DynamicVO ) BancoUtils.findEntityVO( "Produto", unidadeAlternativaVO.asBigDecimal( "CODPROD" ) );

		// && binds tighter than ||, so this reads: EXIBEUNI turned off, or ATIVO turned off while
		// EXIBEUNI stays on.
		if ( ( modifingFields.isModifing( "EXIBEUNI" ) ) && ( !unidadeAlternativaVO.asBoolean( "EXIBEUNI" ) )
				|| ( modifingFields.isModifing( "ATIVO" ) ) && ( unidadeAlternativaVO.asBoolean( "EXIBEUNI" ) ) && ( !unidadeAlternativaVO.asBoolean( "ATIVO" ) )
		   )
		{
			//So ira passar pela validacao se a chave usa PEC estiver habilitada e a chave PECUNPADRAO nao
			if ( produtoVO.asBoolean( "USAPEC" ) && !produtoVO.asBoolean( "PECUNPADRAO" ) )
			{
				if ( !ProdutoListener.existeUnidadeAlternativaConfigurada( produtoVO, unidadeAlternativaVO.asString( "CODVOL" ), unidadeAlternativaVO.asString( "CONTROLE" ) ) )
				{
					throw new MGEModelException( "Para desabilitar a chave 'Utiliza no Portal do Cliente' a opção 'Utiliza Unidade Padrão' deve estar habilitada. Caso contrário deve haver ao menos uma Unidade Alternativa marcada para utilizar no Portal do Cliente." );
				}
			}
		}
	}

	@Override
	public void beforeDelete( PersistenceEvent event ) throws Exception
	{
		DynamicVO unidadeAlternativaVO = ( DynamicVO ) event.getVo();

		DynamicVO produtoVO = ( DynamicVO ) BancoUtils.findEntityVO( "Produto", unidadeAlternativaVO.asBigDecimal( "CODPROD" ) );

		// Only deleting a unit that is both shown and active can remove the product's last portal
		// unit; other deletes skip the check.
		if ( ( unidadeAlternativaVO.asBoolean( "EXIBEUNI" ) ) && ( unidadeAlternativaVO.asBoolean( "ATIVO" ) ) )
		{
			//So ira passar pela validacao se a chave usa PEC estiver habilitada e a chave PECUNPADRAO nao
			if ( produtoVO.asBoolean( "USAPEC" ) && !produtoVO.asBoolean( "PECUNPADRAO" ) )
			{
				if ( !ProdutoListener.existeUnidadeAlternativaConfigurada( produtoVO, unidadeAlternativaVO.asString( "CODVOL" ), unidadeAlternativaVO.asString( "CONTROLE" ) ) )
				{
					throw new MGEModelException( "Para excluir a Unidade Alternativa, a opção 'Utiliza Unidade Padrão' deve estar habilitada. Caso contrário deve haver ao menos uma Unidade Alternativa marcada para utilizar no Portal do Cliente." );
				}
			}
		}

	}
}
