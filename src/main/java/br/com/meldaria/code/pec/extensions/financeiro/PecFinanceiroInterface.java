/*
 * Contract implemented by the module classes that PecFinanceiroAction loads. The action casts the
 * loaded instance to this type and forwards each call to it, setting the Financeiro entity first
 * only for listar.
 */
package br.com.meldaria.code.pec.extensions.financeiro;

import br.com.meldaria.code.pec.extensions.PecContexto;
import br.com.meldaria.code.pec.extensions.PecListResponse;
import br.com.meldaria.code.pec.extensions.PecModeloRelatorio;
import br.com.meldaria.code.pec.extensions.PecPageResponse;
import br.com.meldaria.code.pec.extensions.PecParametroRelatorio;
import br.com.meldaria.code.pec.extensions.PecResponse;

public interface PecFinanceiroInterface {

	public PecPageResponse<PecFinanceiro> listar(PecContexto<PecFinanceiro> ctx);

	/**
	 * Takes a raw PecContexto, so implementations get no generic type check on the context they
	 * receive.
	 */
	public PecListResponse<PecParametroRelatorio> parametrosRelatorio(PecContexto ctx);

	public PecResponse<PecModeloRelatorio> modeloRelatorioNota(PecContexto<PecModeloRelatorio> ctx);

	public PecResponse<PecPermiteGerar> permiteGerarBoleto(PecContexto<PecPermiteGerar> ctx);

	public PecResponse<PecPermiteGerar> permiteGerarNota(PecContexto<PecPermiteGerar> ctx);

	public PecResponse<PecPermiteGerar> permiteGerarNotaXML(PecContexto<PecPermiteGerar> ctx);
}
