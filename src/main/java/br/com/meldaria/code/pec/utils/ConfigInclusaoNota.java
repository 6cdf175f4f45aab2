package br.com.meldaria.code.pec.utils;

/**
 * Immutable pair of flags built only through the factories. of() with no arguments turns both
 * flags off.
 */
public class ConfigInclusaoNota {
	
	private boolean confirmarNota;
	private boolean reutilizaTransacao;

	private ConfigInclusaoNota(boolean confirmarNota, boolean reutilizaTransacao) {
		this.confirmarNota = confirmarNota;
		this.reutilizaTransacao = reutilizaTransacao;
	} 

	public static ConfigInclusaoNota of(){
		return new ConfigInclusaoNota(false, false);
	}
	
	public static ConfigInclusaoNota of(boolean confirmarNota, boolean reutilizaTransacao){
		return new ConfigInclusaoNota(confirmarNota, reutilizaTransacao);
	}

	public final boolean isConfirmarNota() {
		return confirmarNota;
	}

	public final boolean isReutilizaTransacao() {
		return reutilizaTransacao;
	}

	

}
