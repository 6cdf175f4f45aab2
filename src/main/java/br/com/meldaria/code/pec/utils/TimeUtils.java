package br.com.meldaria.code.pec.utils;

import com.meldaria.util.StringUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

	/**
	 * The trailing Z is matched as a literal, so the text is parsed in the JVM's default time
	 * zone, not as UTC.
	 */
	public static Timestamp getTimestampWithTimeZone(String dateString) throws Exception {
		SimpleDateFormat formatoData = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

		Calendar c = Calendar.getInstance();

		c.setTime(formatoData.parse(dateString));
		Timestamp timestamp = new Timestamp(c.getTimeInMillis());
		return timestamp;
	}

	public String formataDataDDMMYYYY(Timestamp data) throws Exception {
		SimpleDateFormat formatoData = new SimpleDateFormat("dd-MM-yyyy");
		return formatoData.format(data);
	}

	public static BigDecimal formatDateToString(Timestamp dataHora) {
		// Pattern "Hmm" yields hour without padding and two-digit minutes, so 09:05 becomes 905
		// and 00:07 becomes 7.
		return new BigDecimal(new SimpleDateFormat("Hmm").format(new Date(dataHora.getTime())));
	}


	public static BigDecimal formatDateToHour(Timestamp dataHora) {	
		return new BigDecimal(new SimpleDateFormat("Hmm").format(new Date(dataHora.getTime())));
	}
	
	public BigDecimal subtrairTempoSAF(BigDecimal dataFim, BigDecimal dataInicio)
	{
		// A null operand counts as 0 (midnight).
		if (dataFim == null) dataFim = BigDecimal.ZERO;
		if (dataInicio == null) dataInicio = BigDecimal.ZERO;
		
		return subtrairTempoSAF(dataFim.toString(),dataInicio.toString());
	}
	
	/**
	 * Método responsável por fazer a subtração de horas usando seu formato TimeStamp e retornando em Big Decimal
	 * para que seja então salvo como uma Hora no banco em seguida. 
	 * Ex: 630 - 100 -> 530
	 * @param dataFim
	 * @param dataInicio
	 * @return 
	 */
	public BigDecimal subtrairTempoSAF(String dataFim, String dataInicio)
	{
		// Values are H[H]MM packed as digits; padding to three characters makes 5 read as 0:05 and
		// 45 as 0:45.
		if (dataFim.length() == 1)
		{
			dataFim = "00" + dataFim; 
		}
		else if (dataFim.length() == 2)
		{
			dataFim = "0" + dataFim;
		}
		
		if (dataInicio.length() == 1)
		{
			dataInicio = "00" + dataInicio; 
		}
		else if (dataInicio.length() == 2)
		{
			dataInicio = "0" + dataInicio;
		}
		
		int inicioHora, inicioMinutos;

		// Dados da Principal (1ª Hora)
		if (dataFim.length() == 3)
		{
			inicioHora = 0;
			inicioMinutos = 1;
		}
		else
		{
			inicioHora = 0;
			inicioMinutos = dataFim.length() - 2;
		}
		String horasPrinc = dataFim.substring(inicioHora, inicioMinutos);
		String minutosPrinc = dataFim.substring(inicioMinutos, dataFim.length());
		
		// Dados da Secundária (2ª Hora)
		if (dataInicio.length() == 3)
		{
			inicioHora = 0;
			inicioMinutos = 1;
		}
		else
		{
			inicioHora = 0;
			inicioMinutos = dataInicio.length() - 2;
		}
		String horasSec = dataInicio.substring(inicioHora, inicioMinutos);
		String minutosSec =  dataInicio.substring(inicioMinutos, dataInicio.length());
		
		
		BigDecimal bMinutosPrinc = new BigDecimal(minutosPrinc);
		BigDecimal bHorasPrinc = new BigDecimal(horasPrinc);
		BigDecimal bMinutosSec = new BigDecimal(minutosSec);
		BigDecimal bHorasSec = new BigDecimal(horasSec);
		
		BigDecimal minutos = bMinutosPrinc.subtract(bMinutosSec);
		
		// Borrows an hour when minutes go negative: 630 - 145 gives 30-45 = -15, then 45 minutes
		// and 6-1-1 = 4 hours, returning 445.
		if (minutos.compareTo(BigDecimal.ZERO) < 0)
		{
			minutos = minutos.add(new BigDecimal(60));
			bHorasPrinc = bHorasPrinc.subtract(BigDecimal.ONE);
		}
		
		BigDecimal horas = bHorasPrinc.subtract(bHorasSec);
		// No wrap past midnight: an end earlier than the start gives a negative result.
		return horas.multiply(new BigDecimal(100)).add(minutos);
	}
	
	public BigDecimal adicionarTempoSAF(BigDecimal dataFim, BigDecimal dataInicio)
	{
		// Unlike the subtraction overload, a null argument throws here.
		return adicionarTempoSAF(dataFim.toString(),dataInicio.toString());
	}
	
	/**
	 * Método responsável por fazer a adição de horas usando seu formato TimeStamp e retornando em Big Decimal para que 
	 * seja então salvo como uma Hora em seguida. 
	 * Ex: 100 - 160 -> 300 (3hrs e 0 minutos)
	 * @param dataFim
	 * @param dataInicio
	 * @return tempoAdicionado
	 */
	public BigDecimal adicionarTempoSAF(String dataFim, String dataInicio)
	{
		if (dataFim.length() == 1)
		{
			dataFim = "00" + dataFim; 
		}
		else if (dataFim.length() == 2)
		{
			dataFim = "0" + dataFim;
		}
		
		if (dataInicio.length() == 1)
		{
			dataInicio = "00" + dataInicio; 
		}
		else if (dataInicio.length() == 2)
		{
			dataInicio = "0" + dataInicio;
		}
		
		int inicioHora;
		int inicioMinutos;

		// Dados da Principal (1ª Hora)
		if (dataFim.length() == 3)
		{
			inicioHora = 0;
			inicioMinutos = 1;
		}
		else
		{
			inicioHora = 0;
			inicioMinutos = dataFim.length() - 2;
		}
		String horasPrinc = dataFim.substring(inicioHora, inicioMinutos);
		String minutosPrinc = dataFim.substring(inicioMinutos, dataFim.length());
		
		// Dados da Secundária (2ª Hora)
		if (dataInicio.length() == 3)
		{
			inicioHora = 0;
			inicioMinutos = 1;
		}
		else
		{
			inicioHora = 0;
			inicioMinutos = dataInicio.length() - 2;
		}
		String horasSec = dataInicio.substring(inicioHora, inicioMinutos);
		String minutosSec =  dataInicio.substring(inicioMinutos, dataInicio.length());
		
		
		BigDecimal bMinutosPrinc = new BigDecimal(minutosPrinc);
		BigDecimal bHorasPrinc = new BigDecimal(horasPrinc);
		BigDecimal bMinutosSec = new BigDecimal(minutosSec);
		BigDecimal bHorasSec = new BigDecimal(horasSec);
		
		BigDecimal minutos = bMinutosPrinc.add(bMinutosSec);
		
		// Carries one hour when minutes exceed 59: 130 + 145 gives 75 minutes, then 15 and 1+1+1 =
		// 3 hours, returning 315. A single carry suffices since each minute part is below 100 only
		// when input is well formed.
		if (minutos.compareTo(new BigDecimal(59)) > 0)
		{
			minutos = minutos.subtract(new BigDecimal(60));
			bHorasPrinc = bHorasPrinc.add(BigDecimal.ONE);
		}
		
		BigDecimal horas = bHorasPrinc.add(bHorasSec);
		return horas.multiply(new BigDecimal(100)).add(minutos);
	}
	
	public BigDecimal mediaTempo(BigDecimal tempo, BigDecimal quantidade)
	{
		if (tempo == null || quantidade == null || quantidade.compareTo(BigDecimal.ZERO) == 0)
		{
			return BigDecimal.ZERO;
		}
		
		// Pega o tempo e converte em Minutos
		BigDecimal tempoMinutos = tempoToMinutos(tempo);
		
		// Faz a divisão por quantidade
		tempoMinutos = tempoMinutos.divide(quantidade,0,RoundingMode.DOWN);
		
		// Converte para tempo SAF
		return minutosToHoras(tempoMinutos);
	}
	
	public BigDecimal tempoToMinutos(BigDecimal tempo)
	{
		if (tempo == null || tempo.compareTo(BigDecimal.ZERO) == 0)
		{
			return BigDecimal.ZERO;
		}
		
		BigDecimal tempoMinutos = BigDecimal.ZERO;
		
		// Pega Unidades (ex: 102 - pega os 2 do 102)
		BigDecimal minutos = tempo.remainder(new BigDecimal(100));
		
		// Subtrai Unidades do TempoDesquete
		tempo = tempo.subtract(minutos);
		
		// Caso ainda exista TempoDesquete 
		if (tempo.compareTo(BigDecimal.ZERO) > 0)
		{
			// Remove os 2 últimos caracteres (Unidades removidos na linha de cima) e converte para número
			String tempoString = tempo.toString().substring(0,tempo.toString().length()-2);
			tempoMinutos = new BigDecimal(tempoString);
			
			// Multiplica por 60 pois 1h = 60 minutos
			tempoMinutos = tempoMinutos.multiply(new BigDecimal(60));
		}
		
		// Adiciona Minutos
		tempoMinutos = tempoMinutos.add(minutos);
		return tempoMinutos;	
	}

	public BigDecimal minutosToHoras(BigDecimal minutos)
	{
		if (minutos == null)
		{
			return BigDecimal.ZERO;
		}
			
		// 125 minutes gives 2 hours and 5 minutes, padded to "05", returning 205.
		BigDecimal min = minutos.remainder(new BigDecimal(60));
		BigDecimal horas = minutos.divide(new BigDecimal(60),0,RoundingMode.DOWN);
		
		String minutosSegundos = min.toString();
		if(minutosSegundos.length() <= 1)
			minutosSegundos = "0".concat(minutosSegundos);
		
		return new BigDecimal(horas.toString() + minutosSegundos);
	}
	
	public static String bigDecimal2Hours(BigDecimal time) throws Exception
	{		
		if (time == null)
		{
			return null;		
		}		
		String strOrigem = time.toString();
		// Padding to four digits gives HHMM, so 905 becomes "09:05"; values longer than four
		// digits keep only their first four characters.
		strOrigem = StringUtils.padl(strOrigem, 4, '0');
		
		StringBuffer strHora = new StringBuffer();
		strHora.append(strOrigem.substring(0, 2));
		strHora.append(":");
		strHora.append(strOrigem.substring(2, 4));		
		return strHora.toString();			
	}
	
}
