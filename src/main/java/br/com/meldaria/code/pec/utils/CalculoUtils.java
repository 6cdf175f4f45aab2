package br.com.meldaria.code.pec.utils;

import br.com.meldaria.modelcore.MGEModelException;
import com.meldaria.util.TimeUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;

/**
 * Static helpers for BigDecimal arithmetic and percentages. Sum, difference and product are
 * returned at scale 4.
 */
public class CalculoUtils {
 
	/**
	 * Subtrai os valores
	 * @param vl1 {@link BigDecimal}
	 * @param vl2 {@link BigDecimal}
	 * @return {@link BigDecimal}
	 */
	public static BigDecimal subtracao(BigDecimal vl1, BigDecimal vl2)
	{
		BigDecimal resultado = vl1.subtract(vl2);
		// ROUND_UP rounds away from zero at the fifth decimal, so 1.00001 becomes 1.0001 and
		// -1.00001 becomes -1.0001. A null argument throws NullPointerException.
		return resultado.setScale(4, BigDecimal.ROUND_UP);
	}
	
	/**
	 * Soma os valores
	 * @param vl1 {@link BigDecimal}
	 * @param vl2 {@link BigDecimal}
	 * @return {@link BigDecimal}
	 */
	public static BigDecimal soma(BigDecimal vl1, BigDecimal vl2)
	{
		BigDecimal resultado = vl1.add(vl2);
		return resultado.setScale(4, BigDecimal.ROUND_UP);
	}
	
	/**
	 * Multiplica os valores
	 * @param vl1 {@link BigDecimal}
	 * @param vl2 {@link BigDecimal}
	 * @return {@link BigDecimal}
	 */
	public static BigDecimal multiplicacao(BigDecimal vl1, BigDecimal vl2)
	{
		BigDecimal resultado = vl1.multiply(vl2);
		return resultado.setScale(4, BigDecimal.ROUND_UP);
	}
	
	/**
	 * Divide os valores
	 * @param vl1 {@link BigDecimal}
	 * @param vl2 {@link BigDecimal}
	 * @return {@link BigDecimal}
	 */
	public static BigDecimal divisao(BigDecimal vl1, BigDecimal vl2)
	{
		// A null or zero operand on either side returns zero, so dividing by zero yields 0 instead
		// of an exception.
		if(vl1 == null || vl2 == null || BigDecimal.ZERO.compareTo(vl1) == 0 || BigDecimal.ZERO.compareTo(vl2) == 0 )
		{
			return BigDecimal.ZERO;
		}
		
		// The quotient is computed in double and wrapped as is, so its scale is not fixed. For
		// example, 1 divided by 3 comes back with many decimal digits.
		Double resultado = vl1.doubleValue() / vl2.doubleValue();
		return new BigDecimal(resultado);
	}

	/**
	 * Verifica se o valor é nulo
	 * @param valor {@link BigDecimal}
	 * @throws MGEModelException
	 */
	public static void verificaValorIsNull(BigDecimal valor) throws MGEModelException
	{
		if(valor == null)
		{
			throw new MGEModelException("Por favor informe o valor!");
		}
	}

	/**
	 * Verifica se o valor é nulo e positivo
	 * @param valor {@link BigDecimal}
	 * @throws MGEModelException
	 */
	public static void verificaValorIsNullAndPositivo(BigDecimal valor) throws MGEModelException
	{
		verificaValorIsNullAndPositivo(valor,null);
	}

	/**
	 * Verifica se o valor é nulo e positivo
	 * @param valor {@link BigDecimal}
	 * @param campo {@link String}
	 * @throws MGEModelException
	 */
	public static void verificaValorIsNullAndPositivo(BigDecimal valor, String campo) throws MGEModelException
	{
		if(valor == null)
		{
			throw new MGEModelException(campo == null? "Por favor informe o valor!" : "Por favor informe o(a) "+campo);
		}
		else if(BigDecimal.ZERO.compareTo(valor) == BigDecimal.ONE.intValue())
		{
			throw new MGEModelException(campo == null? "Por favor informe um valor positivo!" : "Por favor informe o(a) "+campo+" com um valor positivo!");
		}
	}

	/**
	 * Retorna o valor em porcentagem
	 * <p>Ex: <code>calculoPorcentagem(10,100) = 10%</code>
	 * @param v1 {@link BigDecimal}
	 * @param v2 {@link BigDecimal}
	 * @return {@link Double}
	 */
	public static Double calculoPorcentagem(final BigDecimal v1, final BigDecimal v2)
	{
		// Both arguments must be non-null. A zero in either one gives 0 rather than infinity or
		// NaN. For example, 25 and 200 give 12.5.
		if(BigDecimal.ZERO.compareTo(v1) == 0 || BigDecimal.ZERO.compareTo(v2) == 0 )
		{
			return 0d;
		}
		final Double porcentagem = (v1.doubleValue()/v2.doubleValue()) * 100d;
		return porcentagem;
	}

	/**
	 * Retorna o valor da porcentagem em cima do valor
	 * <p>Ex: <code>calculoValorByPorcentagem(10,100) = R$ 10</code>
	 * @param porcentagem {@link BigDecimal}
	 * @param valor {@link BigDecimal}
	 * @return {@link Double}
	 */
	public static Double calculoValorByPorcentagem(final BigDecimal porcentagem, final BigDecimal valor)
	{
		if(BigDecimal.ZERO.compareTo(porcentagem) == 0 || BigDecimal.ZERO.compareTo(valor) == 0 )
		{
			return 0d;
		}
		// For example, 15 percent of 200 gives 30.0. A zero in either argument returns 0 without
		// multiplying.
		final Double valorByPorcentagem = (porcentagem.doubleValue() * valor.doubleValue()) / 100d;
		return valorByPorcentagem;
	}
	
	/**
	 * Calcular o total de horas entre dois turnos
	 * @param hrIncialPT
	 * @param hrFinalPT
	 * @param hrInicialST
	 * @param hrFinalST
	 * @return
	 */
	public static BigDecimal calcularTotalHoras(Timestamp hrIncialPT, Timestamp hrFinalPT, Timestamp hrInicialST, Timestamp hrFinalST) {
        // The minutes of both shifts are summed and then turned into hours at two decimals. For
        // example, 240 + 250 = 490 minutes, and 490 / 60 = 8.1666… gives 8.17.
        Long primeiroTurno = TimeUtils.getDifferenceInMinutes(hrIncialPT, hrFinalPT);
        Long segundoTurno = TimeUtils.getDifferenceInMinutes(hrInicialST, hrFinalST);        
        Long totalMinutos = primeiroTurno + segundoTurno;
        return BigDecimal.valueOf((double) totalMinutos / 60).setScale(2, RoundingMode.HALF_UP); 
    }
	
	
	/**
	 * Retorna se o valor de v1 é igual a v2
	 * @param v1 {@link BigDecimal}
	 * @param v2 {@link BigDecimal}
	 * @return {@link Boolean}
	 */
	public static Boolean isIgual(BigDecimal v1, BigDecimal v2) {
		// Null counts as zero, so isIgual(null, 0.00) is true. compareTo ignores scale, so 1.0
		// equals 1.00.
		if(v1 == null) {
			v1 = BigDecimal.ZERO;
		}
		if(v2 == null) {
			v2 = BigDecimal.ZERO;
		}
		return (v1.compareTo(v2) == 0);
	}

}
