package br.com.meldaria.code.pec.utils;

import br.com.meldaria.code.pec.enums.LogStatusEnum;
import br.com.meldaria.code.pec.enums.LogTipoEnum;
import br.com.meldaria.code.pec.exceptions.LicencaException;
import br.com.meldaria.code.pec.helper.VersaoExtensaoHelper;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.labs.homologacao.InspetorUtils;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;
import br.com.meldaria.modelcore.util.MGEUtils;
import br.com.meldaria.modelcore.util.SASUtil;
import br.com.meldaria.modelcore.util.SystemProperties;
import br.com.meldaria.sascomm.SASComm;
import com.meldaria.util.TimeUtils;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Métodos Utilitários Gerais PEC
 */
public class ControleUtils {
	
	/**
	 * Id Premium Meldaria PEC
	 */
	private static final String PRODUTO_PEC = "2782";

	/**
	 * Verifica Licença
	 * @throws LicencaException
	 */
	public static void verificacaoLicenca() throws LicencaException {
		if (MGEUtils.isSasPresent()) {
			if (!SASUtil.temOpcional(PRODUTO_PEC)) {
			}
		}
	}
	
	/**
	 * Informações de controle pec
	 * Cliente
	 * @return {@link Dados}
	 * @throws Exception
	 */
	public static Dados getInfoClinte() throws Exception {
		// Every call builds a new Dados, which reads the SAS id, the system version and the
		// database type, and queries all companies.
		return new Dados();
	}
	
	public static List<Empresa> listaEmpresas() throws Exception {
		List<Empresa> empresas = new ArrayList<>();
		
		JdbcWrapper jdbc = null;
		// The session is closed in finally even when the query throws. The return inside try still
		// runs finally first.
		try {
			EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
			jdbc = dwfEntityFacade.getJdbcWrapper();
			NativeSql sql = new NativeSql(jdbc);
			sql.appendSql("SELECT * FROM TSIEMP ");
			
			ResultSet rs = sql.executeQuery();
			while(rs.next()) {
				empresas.add(new Empresa(rs));
			}
			
			return empresas;
		} finally {
			JdbcWrapper.closeSession(jdbc);
		}
	}

	/**
	 * Registra o log de transação
	 * @param tipo
	 * @param codUsu
	 * @param codParc
	 * @param codContato
	 * @param origem
	 * @return {@link BigDecimal} codLog
	 * @throws Exception 
	 */
	public static BigDecimal registrarLog(LogTipoEnum tipo, BigDecimal codUsu, BigDecimal codParc, BigDecimal codContato, String origem) throws Exception {
		// Opens a transaction log record with status INICIADO and a start time. The returned
		// CODLOG is the key later passed as codLog to close the record.
		Map<String, Object> campos = new HashMap<>();
		campos.put("DHINICIO", TimeUtils.getNow());
		campos.put("STATUS", LogStatusEnum.INICIADO.getSigla());
		campos.put("TIPO", tipo.getSigla());
		campos.put("CODCTT", codContato);
		campos.put("CODUSU", codUsu);
		campos.put("CODPARC", codParc);
		campos.put("ORIGEM", origem);
		
		DynamicVO logTransicaoVO = BancoUtils.salvar(DynamicEntityNamesPec.LOG_TRANSACAO, campos);
		return logTransicaoVO.asBigDecimal("CODLOG");
	}
	
	/**
	 * Registra o Login
	 * @param email
	 * @param origem
	 * @return {@link BigDecimal} codLog
	 * @throws Exception
	 */
	public static BigDecimal registrarLogin(String email, String origem) throws Exception {
		// Opens a login record. The returned CODLLG is the key later passed as codLgc to
		// registrarLogLogin.
		Map<String, Object> campos = new HashMap<>();
		campos.put("DHINICIO", TimeUtils.getNow());
		campos.put("STATUS", LogStatusEnum.INICIADO.getSigla());
		campos.put("EMAIL", email);
		campos.put("ORIGEM", origem);
		
		DynamicVO logTransicaoVO = BancoUtils.salvar(DynamicEntityNamesPec.LOG_LOGIN, campos);
		return logTransicaoVO.asBigDecimal("CODLLG");
	}

	/**
	 * Loga o status
	 * @param tipo
	 * @param codLog
	 * @param statusEnum
	 */
	public static void registrarLog(LogTipoEnum tipo, BigDecimal codLog, LogStatusEnum statusEnum) {
		registrarLog(tipo, codLog, statusEnum, null);
	}

	/**
	 * Loga o status
	 * @param tipo
	 * @param codLog
	 * @param statusEnum
	 * @param erro
	 */
	public static void registrarLog(LogTipoEnum tipo, BigDecimal codLog, LogStatusEnum statusEnum, String erro) {
		// Closes a transaction log record with an end time and the final status. LOGERRO is
		// written only when erro is non-null, and it is stored as a char array.
		Map<String, Object> campos = new HashMap<>();
		campos.put("DHFIM", TimeUtils.getNow());
		campos.put("STATUS", statusEnum.getSigla());
		if(erro != null) {
			campos.put("LOGERRO", erro.toCharArray());	
		}
		
		try {
			// The key is CODLOG together with the type's sigla, so tipo must match the one used
			// when opening. Failures are printed and not rethrown, so the caller carries on.
			BancoUtils.atualizar(DynamicEntityNamesPec.LOG_TRANSACAO, new Object[] { codLog, tipo.getSigla() }, campos);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loga o status
	 * @param codLgc
	 * @param codUsu
	 * @param codParc
	 * @param codContato
	 * @param statusEnum
	 * @param erro
	 * @throws Exception
	 */
	public static void registrarLogLogin(BigDecimal codLgc, BigDecimal codUsu, BigDecimal codParc, BigDecimal codContato, LogStatusEnum statusEnum, String erro) throws Exception {
		Map<String, Object> campos = new HashMap<>();
		campos.put("DHFIM", TimeUtils.getNow());
		campos.put("CODCTT", codContato);
		campos.put("CODUSU", codUsu);
		campos.put("CODPARC", codParc);
		campos.put("STATUS", statusEnum.getSigla());
		if(erro != null) {
			campos.put("LOGERRO", erro.toCharArray());	
		}
		
		try {
			// The login record is keyed by codLgc alone. User, partner and contact are written
			// here, on closing. Update failures are printed and never reach the caller, despite
			// the throws clause.
			BancoUtils.atualizar(DynamicEntityNamesPec.LOG_LOGIN, codLgc, campos);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Snapshot of client control data, filled entirely by the constructor. Any failure there
	 * throws out of the constructor.
	 */
	public static class Dados {
		private String idSas;
		private String versaoSistema;
		private String banco;
		private VersaoExtensaoHelper.Extensao extensao;
		private List<Empresa> empresas;
		
		public Dados() throws Exception {
			setIdSas(SASComm.getId());
			setVersaoSistema(SystemProperties.asString("versao"));
			// Any database that is not Oracle is reported as MSSQL.
			setBanco(InspetorUtils.isOracleDb() ? "ORCL" : "MSSQL");
			setExtensao(VersaoExtensaoHelper.getVersao());
			setEmpresas(listaEmpresas());
		}

		/**
		 * Id SAS
		 * @return {@link String}
		 */
		public String getIdSas() {
			return idSas;
		}

		/**
		 * Id SAS
		 * @param idSas {@link String}
		 */
		public void setIdSas(String idSas) {
			this.idSas = idSas;
		}

		/**
		 * Versão do Sistema
		 * @return {@link String}
		 */
		public String getVersaoSistema() {
			return versaoSistema;
		}

		/**
		 * Versão do Sistema
		 * @param versaoSistema {@link String}
		 */
		public void setVersaoSistema(String versaoSistema) {
			this.versaoSistema = versaoSistema;
		}

		/**
		 * Banco
		 * @return {@link String} ORCL / MSSQL
		 */
		public String getBanco() {
			return banco;
		}

		/**
		 * Banco
		 * @param banco {@link String} ORCL / MSSQL
		 */
		public void setBanco(String banco) {
			this.banco = banco;
		}

		/**
		 * Extensão
		 * @return {@link VersaoExtensaoHelper.Extensao}
		 */
		public VersaoExtensaoHelper.Extensao getExtensao() {
			return extensao;
		}

		/**
		 * Extensão
		 * @param extensao {@link VersaoExtensaoHelper.Extensao}
		 */
		public void setExtensao(VersaoExtensaoHelper.Extensao extensao) {
			this.extensao = extensao;
		}

		/**
		 * Lista de Empresas
		 * @return {@link List<Empresa>}
		 */
		public List<Empresa> getEmpresas() {
			return empresas;
		}

		/**
		 * Lista de Empresas
		 * @param empresas {@link List<Empresa>}
		 */
		public void setEmpresas(List<Empresa> empresas) {
			this.empresas = empresas;
		}

	}
	
	/**
	 * Maps one TSIEMP row. CODEMP, NOMEFANTASIA, RAZAOSOCIAL and CGC must be in the result set, or
	 * the read throws SQLException.
	 */
	private static class Empresa {
		
		public Empresa() {
		}
		
		public Empresa(ResultSet rs) throws SQLException {
			setCodEmp(rs.getBigDecimal("CODEMP"));
			setNomeFantasia(rs.getString("NOMEFANTASIA"));
			setRazaoSocial(rs.getString("RAZAOSOCIAL"));
			setCgc(rs.getString("CGC"));
		}

		private BigDecimal codEmp;
		private String nomeFantasia;
		private String razaoSocial;
		private String cgc;
		
		public BigDecimal getCodEmp() {
			return codEmp;
		}
		public void setCodEmp(BigDecimal codEmp) {
			this.codEmp = codEmp;
		}
		public String getNomeFantasia() {
			return nomeFantasia;
		}
		public void setNomeFantasia(String nomeFantasia) {
			this.nomeFantasia = nomeFantasia;
		}
		public String getRazaoSocial() {
			return razaoSocial;
		}
		public void setRazaoSocial(String razaoSocial) {
			this.razaoSocial = razaoSocial;
		}
		public String getCgc() {
			return cgc;
		}
		public void setCgc(String cgc) {
			this.cgc = cgc;
		}
		
		
	}

}
