/*
 * Lists the active report definitions for a portal origin and configuration, optionally narrowed
 * to the reports assigned to a user, partner and contact and filtered by each report's visibility
 * rule. It also renders a chosen report to bytes. A visibility rule, read from REGRAVIS, is
 * wrapped in an EXISTS subquery over TGFFIN or TGFCAB and checked against the record code pk; the
 * report passes only if a row comes back. Generation looks up the report, merges the shown and
 * hidden form fields, resolves each field to a parameter value and hands the map to the report
 * engine, which returns the rendered file. Most database methods open and close their own session
 * or JDBC wrapper and turn failures into empty or false results.
 */
package br.com.meldaria.code.pec.helper;

import br.com.meldaria.code.pec.enums.OrigemConfigEnum;
import br.com.meldaria.code.pec.formulario.relatorio.RelatorioFormulario;
import br.com.meldaria.code.pec.formulario.relatorio.RelatorioFormularioAdapter;
import br.com.meldaria.code.pec.model.KeyValueObject;
import br.com.meldaria.code.pec.model.Relatorio;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.dwfdata.vo.tsi.RelatorioVO;
import br.com.meldaria.modelcore.util.AgendamentoRelatorioHelper;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;
import br.com.meldaria.modelcore.util.Report;
import br.com.meldaria.modelcore.util.ReportManager;

import com.meldaria.util.BigDecimalUtil;
import com.meldaria.util.SessionFile;
import com.meldaria.util.StringUtils;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class RelatorioHelper {
	
	private static final Logger LOGGER = new LogUtils(RelatorioHelper.class).getLogger();

	/**
	 * Placeholders matched inside default values after those have been lower-cased; the constants
	 * are already lower case, so a default typed in any case still matches.
	 */
	public static final String CURRENT_USER = "$ctx_pec_usuario_logado";
	public static final String CURRENT_PARRCEIRO = "$ctx_pec_parceiro_logado";
	public static final String CURRENT_CONTATO = "$ctx_pec_contato_logado";

	/**
	 * Returns NURFE and DESCRICAO for every active report of the origin and configuration, without
	 * looking at REGRAVIS; any exception prints the stack trace and yields an empty list.
	 */
	public static ArrayList<KeyValueObject> listRelatorios(OrigemConfigEnum origem , BigDecimal codConfig){
		
		ArrayList<KeyValueObject> listaRelatorios = new ArrayList<>();
		
		JapeSession.SessionHandle hnd = null;
		try {
			// The session is opened before the DAO is used and closed in finally, even when find
			// throws.
			hnd = JapeSession.open();
			
			JapeWrapper relatoriosDAO = JapeFactory.dao("PecRelatorios");
			
			Collection<DynamicVO> relatoriosVOs = relatoriosDAO.find(" ATIVO = 'S' AND ORIGEM = (?) AND CODCFG = (?)", new Object[] {origem.getChave() ,codConfig});
			
			for (DynamicVO relatoriosVO : relatoriosVOs) {
				listaRelatorios.add( new KeyValueObject(relatoriosVO.asBigDecimal("NURFE"), relatoriosVO.asString("DESCRICAO")));
			}
			
			return listaRelatorios;

		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<KeyValueObject>();
		}finally {
			JapeSession.close(hnd);
		}
	}
	
	/**
	 * Same query as the two-argument overload, but a report with a non-null REGRAVIS is kept only
	 * when permiteGerarRelatorio accepts it for pk; a report whose REGRAVIS is null is always
	 * kept.
	 */
	public static ArrayList<KeyValueObject> listRelatorios(OrigemConfigEnum origem , BigDecimal codConfig, BigDecimal pk){
		
		ArrayList<KeyValueObject> listaRelatorios = new ArrayList<>();
		
		JapeSession.SessionHandle hnd = null;
		try {
			hnd = JapeSession.open();
			
			JapeWrapper relatoriosDAO = JapeFactory.dao("PecRelatorios");
			
			Collection<DynamicVO> relatoriosVOs = relatoriosDAO.find(" ATIVO = 'S' AND ORIGEM = (?) AND CODCFG = (?) ", new Object[] {origem.getChave() ,codConfig});
			
			for (DynamicVO relatorioVO : relatoriosVOs) {
				if(relatorioVO.asClob("REGRAVIS") != null) {
					if(permiteGerarRelatorio(origem, pk, relatorioVO.asClob("REGRAVIS"))){
						listaRelatorios.add( new KeyValueObject(relatorioVO.asBigDecimal("NURFE"), relatorioVO.asString("DESCRICAO")));
					}
				}else {
					listaRelatorios.add( new KeyValueObject(relatorioVO.asBigDecimal("NURFE"), relatorioVO.asString("DESCRICAO")));
				}
			}
			
			return listaRelatorios;

		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<KeyValueObject>();
		}finally {
			JapeSession.close(hnd);
		}
	}
	
	
	/**
	 * Like the three-argument overload, but limited to the NURFE values in relatoriosUsu, such as
	 * the list from buscaRelatoriosUsuario. A null or empty list returns an empty result before
	 * any session is opened.
	 */
	public static ArrayList<KeyValueObject> listRelatorios(OrigemConfigEnum origem , BigDecimal codConfig , BigDecimal pk ,ArrayList< BigDecimal> relatoriosUsu){
		
		ArrayList<KeyValueObject> listaRelatorios = new ArrayList<>();
		
		JapeSession.SessionHandle hnd = null;
		
		if (relatoriosUsu == null || relatoriosUsu.size() == 0) {
			return new ArrayList<KeyValueObject>();
		}
		
		try {
			hnd = JapeSession.open();
			
			String relStrArr = relatoriosUsu.toString();
			// ArrayList.toString gives "[10, 25]", and stripping the first and last characters
			// leaves "10, 25" for the IN list.
			String relStr = relStrArr.substring(1, relStrArr.length() - 1);
			
			JapeWrapper relatoriosDAO = JapeFactory.dao("PecRelatorios");
			
			Collection<DynamicVO> relatoriosVOs = relatoriosDAO.find(" ATIVO = 'S' AND ORIGEM = (?) AND CODCFG = (?) AND NURFE IN (" + relStr + ")", new Object[] {origem.getChave(), codConfig});
			
			for (DynamicVO relatorioVO : relatoriosVOs) {
				if(relatorioVO.asClob("REGRAVIS") != null) {
					if(permiteGerarRelatorio(origem, pk, relatorioVO.asClob("REGRAVIS"))){
						listaRelatorios.add( new KeyValueObject(relatorioVO.asBigDecimal("NURFE"), relatorioVO.asString("DESCRICAO")));
					}
				}else {
					listaRelatorios.add( new KeyValueObject(relatorioVO.asBigDecimal("NURFE"), relatorioVO.asString("DESCRICAO")));
				}
			}
			
			return listaRelatorios;

		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<KeyValueObject>();
		}finally {
			JapeSession.close(hnd);
		}
	}
	
	/**
	 * Builds a relatorio XML element with a nuRfe attribute and one parametro child that carries
	 * every map entry as an attribute. AgendamentoRelatorioHelper parses this element, the report
	 * is generated, and the bytes of the resulting session file are returned. Any failure is
	 * rethrown through MGEModelException.throwMe, and the session is closed in finally.
	 */
	public static byte[] buildRelatorioFormatado(BigDecimal nuRfe, Map<String, Object> params) throws MGEModelException {
		JapeSession.SessionHandle hnd = null;
		try {
			hnd = JapeSession.open();

			Element relatorioElem = new Element("relatorio");
			relatorioElem.setAttribute("nuRfe", nuRfe.toString());

			Element parametrosElem = new Element("parametros");

			// All parameters go onto a single element, so each key must be a valid XML attribute
			// name, and a null value becomes the text "null" through String.valueOf.
			Element parametro = new Element("parametro");
			for (Map.Entry<String, Object> param : params.entrySet()) {
				parametro.setAttribute(param.getKey(), String.valueOf(param.getValue()));
			}
			
			parametrosElem.addContent(parametro);
			relatorioElem.addContent(parametrosElem);

			AgendamentoRelatorioHelper.AgendamentoRelatorio agendamentoRel = AgendamentoRelatorioHelper.montaAgendamentoInfo(relatorioElem);

			EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();

			RelatorioVO reportVO = (RelatorioVO) dwfFacade.findEntityByPrimaryKeyAsVO("Relatorio", new Object[] { nuRfe },
					RelatorioVO.class);

			String nomeVisualizacao = reportVO.getDESCRICAO();
			// Commas in the description become underscores, for example "Vendas, Mensal" becomes
			// "Vendas_ Mensal", before the text is used as the view name.
			nomeVisualizacao = com.meldaria.util.StringUtils.replaceString(nomeVisualizacao, ",", "_");

			SessionFile fileReport = null;
			ReportManager instance = ReportManager.getInstance();

			// The file is read from r's virtual data after getPrintableReport, and that call is
			// not given r, so virtualization and the view name must be set before it and the read
			// must come after it.
			Report r = instance.getReport(nuRfe, dwfFacade, false);
			r.setUseVirtualization(true);

			r.getVirtualData().setNomeVisualizacao(nomeVisualizacao);

			// Passes the first parameter list parsed from the element, the raw map and a zero
			// value.
			AgendamentoRelatorioHelper.getPrintableReport(nuRfe, (List) agendamentoRel.getParametros().get(0),
					BigDecimalUtil.ZERO_VALUE, dwfFacade, params);

			fileReport = r.getVirtualData().getFileReport();

			return fileReport.get();

		} catch (Exception e) {
			e.printStackTrace();
			MGEModelException.throwMe(e);
			return null;
		}finally {
			JapeSession.close(hnd);
		}	
	}
	
	/**
	 * A blank rule allows the report. LISTA_FINANCEIRO checks the rule by NUFIN, LISTA_RELATORIOS
	 * checks it by CODPARC, and every other origin checks it by NUNOTA. Callers pass only non-null
	 * CLOBs.
	 */
	private static Boolean permiteGerarRelatorio(OrigemConfigEnum origem,BigDecimal pk,char[] regraClob) {
		String regra = new String(regraClob);
		if (StringUtils.isEmpty(regra)) {
			return true;
		}
		
		if (OrigemConfigEnum.LISTA_FINANCEIRO.equals(origem)) {
			return permiteGerarRelatorioFinanceiro(pk, regra);
		} 
		if (OrigemConfigEnum.LISTA_RELATORIOS.equals(origem)) {
			return permiteGerarRelatorioParceiro(pk, regra);
		} 

		return permiteGerarRelatorioPedido(pk, regra);
	}
	
	/**
	 * Replaces ${CODPARC} with the outer alias column so the rule can refer to the TGFFIN row
	 * aliased PORTALCLIENTE. Returns true when at least one financial row of partner pk satisfies
	 * the rule; any exception, including invalid rule SQL, returns false and hides the report.
	 */
	private static Boolean permiteGerarRelatorioParceiro(BigDecimal pk ,String regra) {
		JdbcWrapper jdbc = null;
		NativeSql sql = null;
		
		// Example: "... WHERE X.CODPARC = ${CODPARC}" becomes "... WHERE X.CODPARC =
		// PORTALCLIENTE.CODPARC", which ties the subquery to each outer row.
		regra = regra.replace("${CODPARC}", "PORTALCLIENTE.CODPARC");
		
		try {
			 	EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
				jdbc = dwfEntityFacade.getJdbcWrapper();
				
				sql = new NativeSql(jdbc);
				sql.appendSql("SELECT NUNOTA FROM TGFFIN PORTALCLIENTE WHERE EXISTS ( ");
		        sql.appendSql(regra);
		        sql.appendSql(" ) AND PORTALCLIENTE.CODPARC = :CODPARC");
		        
		        sql.setNamedParameter("CODPARC" , pk);
		        
		        ResultSet rs = sql.executeQuery();
		           
		        if (rs.next()) {
					return true;
				}
		  }catch (Exception e) {
			  return false;
		} finally {
			    // Runs on every path, including the early return true, so the statement and JDBC
			    // session are always released.
			    NativeSql.releaseResources(sql);
			    JdbcWrapper.closeSession(jdbc);
		}
		
		return false;
	}
	
	/**
	 * Same pattern as the partner check, but the rule is tied to TGFFIN by NUFIN and pk is a
	 * financial record number.
	 */
	private static Boolean permiteGerarRelatorioFinanceiro(BigDecimal pk ,String regra) {
		JdbcWrapper jdbc = null;
		NativeSql sql = null;
		
		regra = regra.replace("${NUFIN}", "PORTALCLIENTE.NUFIN");
		
		try {
			 	EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
				jdbc = dwfEntityFacade.getJdbcWrapper();
				
				sql = new NativeSql(jdbc);
				sql.appendSql("SELECT NUNOTA FROM TGFFIN PORTALCLIENTE WHERE EXISTS ( ");
		        sql.appendSql(regra);
		        sql.appendSql(" ) AND PORTALCLIENTE.NUFIN = :NUFIN");
		        
		        sql.setNamedParameter("NUFIN" , pk);
		        
		        ResultSet rs = sql.executeQuery();
		           
		        if (rs.next()) {
					return true;
				}
		  }catch (Exception e) {
			  return false;
		} finally {
			    NativeSql.releaseResources(sql);
			    JdbcWrapper.closeSession(jdbc);
		}
		
		return false;
	}
	
	/**
	 * Same pattern, but over the TGFCAB order header, keyed by NUNOTA.
	 */
	private static Boolean permiteGerarRelatorioPedido(BigDecimal nunota,String regra) {
		JdbcWrapper jdbc = null;
		NativeSql sql = null;
		
		regra = regra.replace("${NUNOTA}", "PORTALCLIENTE.NUNOTA");
		
		try {
			 	EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
				jdbc = dwfEntityFacade.getJdbcWrapper();
				
				sql = new NativeSql(jdbc);
				sql.appendSql("SELECT NUNOTA FROM TGFCAB PORTALCLIENTE WHERE EXISTS ( ");
		        sql.appendSql(regra);
		        sql.appendSql(" ) AND PORTALCLIENTE.NUNOTA = :NUNOTA");
		        
		        sql.setNamedParameter("NUNOTA" , nunota);
		        
		        ResultSet rs = sql.executeQuery();
		           
		        if (rs.next()) {
					return true;
				}
		  }catch (Exception e) {
			  return false;
		} finally {
			    NativeSql.releaseResources(sql);
			    JdbcWrapper.closeSession(jdbc);
		}
		
		return false;
	}
	
	/**
	 * True only if PECCRE has a row for this origin, configuration and report with EXIBIR = 'S'.
	 * Any exception returns false, so a failed lookup reads the same as "not shown".
	 */
	public static boolean existeParamRelatorio(BigDecimal codCfg, BigDecimal nuRfe, OrigemConfigEnum origem)
	  throws Exception
	{
	    JdbcWrapper jdbc = null;
	    NativeSql sql = null;
	    try
	    {
	        EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
	        jdbc = dwfEntityFacade.getJdbcWrapper();

	        sql = new NativeSql(jdbc);

	        sql.appendSql("SELECT 1 FROM PECCRE WHERE ORIGEM = :ORIGEM AND CODCFG = :CODCFG AND NURFE = :NUFRE AND EXIBIR = 'S'");
	        sql.setNamedParameter("CODCFG", codCfg);

	        // The placeholder is spelled NUFRE in the SQL, and it is bound with that same
	        // spelling.
	        sql.setNamedParameter("NUFRE", nuRfe);
	        sql.setNamedParameter("ORIGEM", origem.getChave());

	        ResultSet rs = sql.executeQuery();

	        if (rs.next()) {
	          return true;
	        }
	        return false;
	    }
	    catch (Exception e)
	    {
	      return false;
	    } finally {
	      NativeSql.releaseResources(sql);
	      JdbcWrapper.closeSession(jdbc);
	    }
	}
	
	/**
	 * The primary key order is report, origin key, configuration. Any failure returns null, which
	 * geracaoRelatorio turns into "Relatório não encontrado".
	 */
	public static DynamicVO getRelatorio(BigDecimal nuRfe, BigDecimal codCfg, OrigemConfigEnum origem) {
		try {
			return (DynamicVO) BancoUtils.findEntityVO("PecRelatorios", new Object[] { nuRfe, origem.getChave(), codCfg });
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Resolves the report definition, collects its shown and hidden form fields for this user,
	 * partner and contact, converts them into a parameter map with setarValores, and renders the
	 * report through buildRelatorioFormatado.
	 */
	public static byte[] geracaoRelatorio(BigDecimal codUsuario, BigDecimal codParceiro, BigDecimal codContato, Relatorio relatorio) throws Exception {
				
			DynamicVO relatorioVO = getRelatorio(relatorio.getNuRfe(), relatorio.getCodCfg(), relatorio.getOrigem());
			if (relatorioVO == null) throw new MGEModelException("Relatório não encontrado");

			RelatorioFormularioAdapter adapter = new RelatorioFormularioAdapter(codUsuario, codParceiro, codContato, relatorio.getOrigem(), relatorio.getNuRfe());
			ArrayList<RelatorioFormulario> camposRelatorio = adapter.getFormulario(relatorio.getCodCfg());
			ArrayList<RelatorioFormulario> camposRelatorioNaoExibidos =  adapter.getFormularioOculto(relatorio.getCodCfg());
			
			// Hidden fields are appended so they are resolved too; any field that is read-only or
			// not shown gets its value only from its default.
			camposRelatorio.addAll(camposRelatorioNaoExibidos);

			Map<String, Object> params = setarValores(codUsuario, codParceiro, codContato,relatorio, camposRelatorio);

			LOGGER.info("[PARAMETROS][RELATORIO]"+relatorio.getNuRfe());
			LOGGER.info(params);
			return buildRelatorioFormatado(relatorio.getNuRfe(), params);
			
	}
	
	/**
	 * Throws for the first form field that has neither a submitted entry, matched by nuCampo, nor
	 * a default value.
	 */
	private static void validarCamposRelatorio(Relatorio relatorio, ArrayList<RelatorioFormulario> camposRelatorio)
	  throws MGEModelException
	{
		
	    for (RelatorioFormulario campoRelatorio : camposRelatorio) {
	      RelatorioFormulario campo = findCampoCampoRelatorioByName(campoRelatorio.getNuCampo(), relatorio.getCampos());

	      if ((campo == null) && (campoRelatorio.getVlrDefault() == null))
	        throw new MGEModelException(campoRelatorio.getDescricao() + " não informado.");
	    }
	}
	
	// Editable fields take the submitted value first; read-only or hidden fields take the default,
	// where the context placeholders are replaced by the logged user, partner and contact codes.
	private static Map<String, Object> setarValores(BigDecimal codUsuario, BigDecimal codParceiro, BigDecimal codContato, Relatorio relatorio,
			ArrayList<RelatorioFormulario> camposRelatorio) throws Exception {
			Map<String, Object> campos = new HashMap<>();

			for (RelatorioFormulario campoRelatorio : camposRelatorio) {
				RelatorioFormulario campo = findCampoCampoRelatorioByName(campoRelatorio.getNuCampo(), relatorio.getCampos());

				// Editable, shown fields use the submitted value converted to the field's database
				// type; without one, the default is used instead.
				if (!("S".equalsIgnoreCase(campoRelatorio.getReadOnly())) && (campoRelatorio.getExibir())) {
					if ((campo != null) && (campo.getValor() != null)) {
						campos.put(campoRelatorio.getNomeParametro(), BancoUtils.converterValorCampoTipoBanco(
								campoRelatorio.getNuCampo(), campo.getValor()));
					} else if (campoRelatorio.getVlrDefault() != null) {
						String valorDefault = StringUtils.isEmpty(campoRelatorio.getVlrDefault()) ? null
								: campoRelatorio.getVlrDefault().toLowerCase().trim();

						if ((valorDefault != null) && ((valorDefault.contains(CURRENT_USER))
								|| (valorDefault.contains(CURRENT_PARRCEIRO)) || (valorDefault.contains(CURRENT_CONTATO)))) {
							// Example: the default "$CTX_PEC_USUARIO_LOGADO" is lower-cased to
							// match, and with codUsuario 42 it becomes BigDecimal 42. Whatever
							// remains after replacement must parse as a number, or
							// NumberFormatException propagates. All three codes are converted with
							// toString here, so each must be non-null whenever any placeholder
							// appears.
							BigDecimal valor = new BigDecimal(valorDefault
									.replace(CURRENT_USER, codUsuario.toString())
									.replace(CURRENT_PARRCEIRO, codParceiro.toString())
									.replace(CURRENT_CONTATO, codContato.toString()));
							campos.put(campoRelatorio.getNomeParametro(), valor);
						} else if ((campo != null) && (campo.getValor() != null))
						  campos.put(campoRelatorio.getNomeParametro(), BancoUtils.converterValorCampoTipoBanco(
								  campoRelatorio.getNuCampo(), campo.getValor()));
					}
				}
				else
				{
					String valorDefault = StringUtils.isEmpty(campoRelatorio.getVlrDefault()) ? null
							: campoRelatorio.getVlrDefault().toLowerCase().trim();

					if ((valorDefault != null) && ((valorDefault.contains(CURRENT_USER))
							|| (valorDefault.contains(CURRENT_PARRCEIRO)) || (valorDefault.contains(CURRENT_CONTATO)))) {
						BigDecimal valor = new BigDecimal(valorDefault
								.replace(CURRENT_USER, codUsuario.toString())
								.replace(CURRENT_PARRCEIRO, codParceiro.toString())
								.replace(CURRENT_CONTATO, codContato.toString()));
						campos.put(campoRelatorio.getNomeParametro(), valor);
					} else if (valorDefault != null) {
						campos.put(campoRelatorio.getNomeParametro(),
								BancoUtils.converterValorCampoTipoBanco(campoRelatorio.getNuCampo(), campoRelatorio.getVlrDefault()));
					}
				}

			}
			return campos;
		}
	
	  /**
	   * Linear search that returns the first field whose nuCampo compares equal, so 1 and 1.0
	   * match; it returns null when nothing matches.
	   */
	  private static RelatorioFormulario findCampoCampoRelatorioByName(BigDecimal nuCampo, List<RelatorioFormulario> camposRelatorios)
	  {
	    for (RelatorioFormulario campo : camposRelatorios) {
	      if (nuCampo.compareTo(campo.getNuCampo()) == 0) {
	        return campo;
	      }
	    }
	    return null;
	  }
	  
	  /**
	   * Returns the NURFE codes assigned to this user, partner and contact; an error gives an
	   * empty list, which makes the four-argument listRelatorios return nothing.
	   */
	  public static ArrayList<BigDecimal> buscaRelatoriosUsuario(BigDecimal codUsu , BigDecimal codCtt,BigDecimal codParc) {
		  
		  JapeSession.SessionHandle hnd = null;
			try {
				hnd = JapeSession.open();
				
				ArrayList<BigDecimal> relatorios = new ArrayList<>();
				
				JapeWrapper relatoriosUsuDAO = JapeFactory.dao("PecRelatoriosUsuario");
				
				Collection<DynamicVO> relatorioVOs = relatoriosUsuDAO.find("CODUSU = (?) AND CODPARC = (?) AND CODCTT = (?)", new Object[] {codUsu ,codParc,codCtt});
				
				for (DynamicVO relatorioVO : relatorioVOs) {
					relatorios.add(relatorioVO.asBigDecimal("NURFE"));
				}
				
				return relatorios;
				
			} catch (Exception e) {
				e.printStackTrace();
				return new ArrayList<BigDecimal>();
			}finally {
				JapeSession.close(hnd);
			}
	  }

}
