/*
 * Creates one custom notice record in the AvisoSistema entity for each recipient, copying
 * importance, title, description and solution from the given notice and fixing IDENTIFICADOR to
 * "PERSONALIZADO" and TIPO to "P". The flag decides whether each code in the list is stored as a
 * user group or as a single user. All work runs in a Jape session opened here and closed in
 * finally, and any exception is printed rather than passed to the caller.
 */
package br.com.meldaria.code.pec.helper;

import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.vo.EntityVO;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import java.math.BigDecimal;
import java.util.List;

public class AvisoSistemaHelper {


	public static void enviarAviso(br.com.meldaria.modelcore.facades.avisossistema.AvisoSistemaHelper.AvisoSistema avisoSistema, List<BigDecimal> destinatatios, Boolean grupoUsuarios) {


		JapeSession.SessionHandle hnd = null;
		try {
			hnd = JapeSession.open();

			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();

			// The default instance starts with the entity's default values, and the fields set
			// below stay the same for every record created in the loop.
			DynamicVO avisoSistemaVO = (DynamicVO) dwfEntityFacade.getDefaultValueObjectInstance("AvisoSistema");

			avisoSistemaVO.setProperty("IDENTIFICADOR", "PERSONALIZADO");
			avisoSistemaVO.setProperty("IMPORTANCIA", BigDecimal.valueOf(avisoSistema.getImportancia()));
			avisoSistemaVO.setProperty("TITULO", avisoSistema.getTitulo());
			avisoSistemaVO.setProperty("DESCRICAO", avisoSistema.getDescricao());
			avisoSistemaVO.setProperty("SOLUCAO", avisoSistema.getSolucao());
			avisoSistemaVO.setProperty("TIPO", "P");

			// Um aviso por destinatário, reaproveitando o mesmo VO
			for (BigDecimal destinatario: destinatatios) {
				
				// Unboxing a null flag throws here, and the catch below absorbs it like any other
				// failure.
				if(grupoUsuarios) {
					avisoSistemaVO.setProperty("CODGRUPO", destinatario);
				} else {
					avisoSistemaVO.setProperty("CODUSU", destinatario);
				}		
				dwfEntityFacade.createEntity("AvisoSistema", (EntityVO) avisoSistemaVO);
				// Clearing the key lets the next createEntity treat the reused VO as a new record.
				// CODGRUPO or CODUSU is simply overwritten on the next pass.
				avisoSistemaVO.setProperty("NUAVISO", null);
			}
			

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs even when open() failed and hnd is still null.
			JapeSession.close(hnd);
		}
	}
}
