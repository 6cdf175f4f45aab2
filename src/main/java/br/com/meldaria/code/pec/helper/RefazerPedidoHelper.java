/*
 * Reads, for each configured order-form field, the value stored on a given note through
 * BancoUtils.getValueDynamicVOBaseadoTipoCampoNoBanco.
 */
package br.com.meldaria.code.pec.helper;

import br.com.meldaria.code.pec.model.KeyValueObject;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.MGEModelException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;

public class RefazerPedidoHelper {

	/**
	 * Returns one KeyValueObject per field, keyed by NOMECAMPO and carrying NUCAMPO. The list is
	 * empty when no fields are configured, and then the note is never read.
	 */
	public static ArrayList<KeyValueObject> carregarInformacoesFormularioPedido(BigDecimal nuNota) throws Exception {
		
		Collection<DynamicVO> camposFormulario = CamposLancamentoPedidoHelper.listarCampos();
		ArrayList<KeyValueObject> valoresCamposNotaFormulario = new ArrayList<>();
		
		if (camposFormulario.size() > 0) {

			DynamicVO notaVO = NotaHelper.findNota(nuNota);
			
			// A missing note fails only when there is at least one field to fill.
			if (notaVO == null) {
				throw new MGEModelException("Pedido não encontrado.");
			}

			for (DynamicVO campo : camposFormulario) {
				KeyValueObject object = new KeyValueObject();
				object.setKey(campo.asString("NOMECAMPO"));
				object.setNuCampo(campo.asBigDecimal("NUCAMPO"));
				object.setValue(BancoUtils.getValueDynamicVOBaseadoTipoCampoNoBanco(campo.asBigDecimal("NUCAMPO"), notaVO, campo.asString("NOMECAMPO")));
				
				valoresCamposNotaFormulario.add(object);
			}
		}

		return valoresCamposNotaFormulario;
	}

}
