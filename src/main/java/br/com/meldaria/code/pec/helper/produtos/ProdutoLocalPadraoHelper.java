/*
 * Resolves a product's default storage location for a note from the partner, company, product and
 * system preferences. The constructor reads the system preferences once and, when a model note is
 * given, whether its operation type suggests the partner's location. busca applies the precedence
 * on each call, reading the company, partner and product records again each time.
 * ProdutoEstoqueHelper uses its result together with getCodParc and getSugereLocalPadraoParceiro.
 */
package br.com.meldaria.code.pec.helper.produtos;

import br.com.meldaria.code.pec.helper.PreferenciasSistemaHelper;
import br.com.meldaria.code.pec.helper.nota.LancarNotaHelper;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.jape.bmp.PersistentLocalEntity;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.comercial.ComercialUtils;

import java.math.BigDecimal;

public class ProdutoLocalPadraoHelper {

	private BigDecimal codParc;
	private BigDecimal codEmp;
	private Boolean utilizaLocal;
	private Boolean utilizaLocalPadrao;
	private Boolean sugereLocalPadraoParceiro;
	private BigDecimal localPadrao;

	public ProdutoLocalPadraoHelper(BigDecimal nuNotaModelo, BigDecimal codParc, BigDecimal codEmp) throws Exception {
		this.codParc = codParc;
		this.codEmp = codEmp;
		this.utilizaLocal = PreferenciasSistemaHelper.utilizaLocal();
		this.utilizaLocalPadrao = PreferenciasSistemaHelper.getLocalPadraoUtilizaLocal();
		// Without a model note the partner's location is never suggested.
		this.sugereLocalPadraoParceiro = (nuNotaModelo == null) ? false : sugereLocalPadraoPorParceiro(nuNotaModelo);
		this.localPadrao = PreferenciasSistemaHelper.getLocalPadrao();
	}

	/**
	 * Precedence: the partner's nonzero location when suggested; otherwise, only if utilizaLocal,
	 * the nonzero company LOCALPAD, then the product's CODLOCALPADRAO when USALOCAL is "S", then
	 * the system default when utilizaLocalPadrao. Example: partner 0, company 0, product USALOCAL
	 * "S" with 7 gives 7. Every other case, including failures, gives ZERO.
	 */
	public BigDecimal busca(BigDecimal codProd) {
		try {
			BigDecimal localPadraoEmpresa = findLocalEmpresa();
			BigDecimal localPadraoParceiro = sugereLocalPadraoParceiro ? findLocalParceiro() : null;
			DynamicVO produtoVO = (DynamicVO) BancoUtils.findEntityVO("Produto", codProd);

			if(localPadraoParceiro == null || localPadraoParceiro.compareTo(BigDecimal.ZERO) == 0 ) {
				if(utilizaLocal) {
					Boolean usaLocal = "S".equals(produtoVO.asString("USALOCAL"));
					BigDecimal codLocalPadrao = produtoVO.asBigDecimal("CODLOCALPADRAO");

					if(localPadraoEmpresa != null && localPadraoEmpresa.compareTo(BigDecimal.ZERO) != 0) {
						return localPadraoEmpresa;
					}

					if(usaLocal && codLocalPadrao != null) {
						return codLocalPadrao;
					}
					if(utilizaLocalPadrao) {
						return localPadrao;
					}
				}
			}else {
				return localPadraoParceiro;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return BigDecimal.ZERO;
	}

	private Boolean sugereLocalPadraoPorParceiro(BigDecimal nuNotaModelo) {
		try {
			// Any failure loading the model note or its operation type is caught and means no
			// suggestion.
			PersistentLocalEntity notaModeloEntity = LancarNotaHelper.findNotaModelo(nuNotaModelo);
			DynamicVO modeloNotaVO = (DynamicVO) notaModeloEntity.getValueObject();
			// A missing CODTIPOPER is looked up as 0.
			DynamicVO topVO = ComercialUtils.getTipoOperacao(modeloNotaVO.asBigDecimalOrZero("CODTIPOPER"));
			return topVO.asBoolean("SUGERELOCALPARC");
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private BigDecimal findLocalParceiro() throws Exception {
		DynamicVO parceiroVO = (DynamicVO) BancoUtils.findEntityVO("Parceiro", codParc);
		return parceiroVO.asBigDecimal("CODLOCALPADRAO");
	}

	private BigDecimal findLocalEmpresa() throws Exception {
		// With no company this returns null, which busca treats like zero.
		if(codEmp != null) {
			DynamicVO empresaVO = (DynamicVO) BancoUtils.findEntityVO("EmpresaFinanceiro", codEmp);
			return empresaVO.asBigDecimal("LOCALPAD");
		}
		return null;
	}

	public BigDecimal getCodParc() {
		return codParc;
	}

	public BigDecimal getCodEmp() {
		return codEmp;
	}

	public Boolean getUtilizaLocal() {
		return utilizaLocal;
	}

	public Boolean getUtilizaLocalPadrao() {
		return utilizaLocalPadrao;
	}

	public Boolean getSugereLocalPadraoParceiro() {
		return sugereLocalPadraoParceiro;
	}

	public BigDecimal getLocalPadrao() {
		return localPadrao;
	}



}
