package br.com.meldaria.code.pec.utils;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Logger Arquivo  + Console
 */
public class LogUtils {
    private Logger log;

    /**
     * Configures the log4j logger of the given class. The settings affect every user of that
     * logger, not only this instance.
     */
    public LogUtils(Class clazz) {
        log = Logger.getLogger(clazz);

        // The level is turned OFF only when this property is exactly "true". Appenders are still
        // attached below.
        String semLog = System.getProperty("jboss.server.pec.sem.log");
        if (semLog != null && "true".equals(semLog)) {
            log.setLevel(Level.OFF);
        }

        // Logger.getLogger returns the same logger for a class. This check stops repeated
        // construction from attaching the appenders again and duplicating every line.
        if (log.getAppender("FileLoggerPEC") != null) {
            return;
        }

        FileAppender fa = new FileAppender();
        fa.setName("FileLoggerPEC");
        // If jboss.server.log.dir is unset, the path starts with "null/".
        fa.setFile(System.getProperty("jboss.server.log.dir") + "/codepec.log");
        fa.setLayout(new PatternLayout("%d [%p][%t][%c.%M:%L] %m%n"));
        fa.setAppend(true);
        fa.activateOptions();

        ConsoleAppender con = new ConsoleAppender();
        con.setName("FileLoggerConsole");
        con.setLayout(new PatternLayout("%d [PEC-CODE][%p][%C] %m%n"));
        con.activateOptions();

        log.addAppender(fa);
        log.addAppender(con);
    }

    /**
     * Pega a instância do Logger
     * @return {@link Logger}
     */
    public Logger getLogger() {
        return log;
    }

    /**
     * Gera log de fluxo
     * @param LOGGER {@link Logger} - Instância do Logger
     * @param id {@link Object} - Identificador do fluxo
     * @param metodo {@link String} - Método que está sendo executado
     * @param isInicio {@link Boolean} - Indica se é o inicio do fluxo
     */
	public static void buildLogInfo(Logger LOGGER, Object id, String metodo, Boolean isInicio) {
		buildLogInfo(LOGGER, id, metodo, isInicio, null);
	}

    /**
     * Gera log de fluxo
     * @param LOGGER {@link Logger} - Instância do Logger
     * @param id {@link Object} - Identificador do fluxo
     * @param metodo {@link String} - Método que está sendo executado
     * @param isInicio {@link Boolean} - Indica se é o inicio do fluxo
     * @param retorno {@link String} - Retorno do fluxo
     */
	public static void buildLogInfo(Logger LOGGER, Object id, String metodo, Boolean isInicio, String retorno) {
		StringBuilder msStringBuilder = new StringBuilder("[CODEPEC][ID=" + id + "]");

		// isInicio is unboxed, so null throws NullPointerException.
		if (isInicio) {
			// Milliseconds let elapsed time be read as FIM minus INICIO across lines with the same
			// ID.
			msStringBuilder.append("[INICIO=").append(System.currentTimeMillis()).append("]");
		} else {
			msStringBuilder.append("[FIM=").append(System.currentTimeMillis()).append("]");
		}

		msStringBuilder.append("[METODO=").append(metodo).append("]");
		
		if(retorno != null) msStringBuilder.append("[RETORNO=").append(retorno).append("]");
		
		LOGGER.info(msStringBuilder.toString());
	}

    /**
     * Gera log de Erro
     * @param LOGGER {@link Logger} - Instância do Logger
     * @param msg {@link String} - Mensagem enviada para o log
     * @param stackTraceElements {@link StackTraceElement[]} - Stacktrace do fluxo
     * @param metodo {@link String} - Método que está sendo executado
     */
    public static void buildLogError(Logger LOGGER, String msg, StackTraceElement[] stackTraceElements, String metodo) {
        StringBuilder msStringBuilder = new StringBuilder();

        msStringBuilder.append("[CODEPEC][METODO=").append(metodo).append("]");
        // msg follows the METODO bracket with no separator.
        msStringBuilder.append(msg);
        if (stackTraceElements != null) {
            for (StackTraceElement stackTraceElement : stackTraceElements) {
                msStringBuilder.append("\n").append(stackTraceElement.toString());
            }
        }
        LOGGER.error(msStringBuilder.toString());
    }

    /**
     * Gera log de Erro
     * @param msg {@link String} - Mensagem enviada para o log
     * @param stackTraceElements {@link StackTraceElement[]} - Stacktrace do fluxo
     * @param metodo {@link String} - Método que está sendo executado
     * @param mensagem {@link String} - Mensagem customizada
     */
    public void buildLogError(String msg, StackTraceElement[] stackTraceElements, String metodo, String mensagem) {
        StringBuilder msStringBuilder = new StringBuilder();

        msStringBuilder.append("[CODEPEC][METODO=").append(metodo).append("]");
        msStringBuilder.append("[MSG=").append(mensagem).append("]");
        msStringBuilder.append(msg);
        if (stackTraceElements != null) {
            for (StackTraceElement stackTraceElement : stackTraceElements) {
                msStringBuilder.append("\n").append(stackTraceElement.toString());
            }
        }

        this.log.error(msStringBuilder.toString());
    }
}
