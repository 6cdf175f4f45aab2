/*
 * Reads and writes the users, contacts and delivery points tied to a partner (CODPARC). Each read
 * runs a named SQL file through NativeSql on a JdbcWrapper taken from the DWF facade, fills DTOs
 * row by row, and releases the statement and closes the wrapper in a finally block. Each write
 * builds a map of column names to values, with flags stored as "S"/"N", and passes it to
 * BancoUtils.salvar or BancoUtils.atualizar. Creating a contact is a two-step chain: a Contato row
 * is inserted first, and its generated code then keys a PecContato row that holds the permission
 * flags. Most write paths print any failure and rethrow it as MGEModelException carrying only the
 * original message.
 */
package br.com.meldaria.code.pec.helper;

import br.com.meldaria.code.pec.model.ContatoDTO;
import br.com.meldaria.code.pec.model.Filtro;
import br.com.meldaria.code.pec.model.KeyValueObject;
import br.com.meldaria.code.pec.model.PontoEntrega;
import br.com.meldaria.code.pec.model.UsuarioDTO;
import br.com.meldaria.code.pec.services.PECPedidosSPBean;
import br.com.meldaria.code.pec.services.PECUsuariosSPBean;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.code.pec.utils.PageResponse;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.facades.LimpadorArquivosTemporariosJobBean;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.SessionFile;
import com.meldaria.util.StringUtils;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no state; every method is static and gets its own connection or DAO, so calls do not
 * depend on each other's order.
 */
public class UsuariosHelper {
    
    /**
     * Returns one page of the partner's users, optionally narrowed by the filter's search text;
     * totalElements comes from the query, not from the size of the returned list.
     */
    public static PageResponse<UsuarioDTO> buscarTodosUsuariosParceiro(Filtro filtro, BigDecimal codParc, int page, int size) throws Exception{
        List<UsuarioDTO> usuarios = new ArrayList<>();
        
        JdbcWrapper jdbc = null;
        NativeSql sql = null;
        int totalElements = 0;
        
        try{
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            
            // Row bounds are computed here and handed to the SQL as PAG and TAM, for example page
            // 0 and size 10 give 0 and 11, while page 2 and size 10 give 21 and 31.
            int minRow = page == 0 ? 0 : page * size+1;
            int maxRow = page == 0 ? size + 1 : minRow + size;      
    
            sql = new NativeSql(jdbc, PECPedidosSPBean.class, "UsuariosHelper_queListaUsuariosPorParceiro.sql");
            sql.setNamedParameter("CODPARC", codParc);
            sql.setNamedParameter("PAG", minRow);
            sql.setNamedParameter("TAM", maxRow);
            // BUSCA is bound only when there is search text, which is upper-cased and wrapped in %
            // wildcards, so "ana" becomes "%ANA%"; with no filter or empty text the parameter is
            // not set at all.
            if(filtro != null && !StringUtils.isEmpty(filtro.getPesquisa()))
                BancoUtils.insertNamedParameter(sql, "BUSCA", "%" + filtro.getPesquisa().toUpperCase() + "%");
            
            ResultSet rs = sql.executeQuery();
            // Every row carries the same TOTALELEMENTS value, so each iteration overwrites the
            // count and the last row's value is kept; with no rows the count stays 0.
            while(rs.next()){
                usuarios.add(new UsuarioDTO(rs));
                totalElements = rs.getBigDecimal("TOTALELEMENTS").intValue();
            }
        }finally{
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }
        
        return new PageResponse<>(usuarios, totalElements, page, size);
    }
    
    /**
     * Inserts an active user and returns the CODUSU generated for the new PecUsuario row; any
     * failure reaches the caller as MGEModelException.
     */
    public static BigDecimal salvarUsuario(
            String nome, String email, String senha, String urlFoto 
    ) throws Exception{
        try{
            Map<String, Object> campos = new HashMap<>();
            campos.put("NOME", nome);
            campos.put("EMAIL", email);
            // The password is stored exactly as received; no transformation happens in this
            // method.
            campos.put("SENHA", senha);
            campos.put("ATIVO", "S");
            
            // urlFoto is treated as the key of a temporary session file: its bytes are read, the
            // temp file is deleted, and only then are the bytes stored in FOTO. With no urlFoto
            // the FOTO column is left out of the insert.
            if(!StringUtils.isEmpty(urlFoto)){
                SessionFile sessionFile = LimpadorArquivosTemporariosJobBean.TempFileUtil.getFile(urlFoto);
                byte[] foto = sessionFile.get();
                LimpadorArquivosTemporariosJobBean.TempFileUtil.deleteFile(urlFoto);
                
                campos.put("FOTO", foto);
            }
            
            DynamicVO usuarioVO = BancoUtils.salvar("PecUsuario", campos);
            return usuarioVO.asBigDecimal("CODUSU");
            
        }catch (Exception e){
            e.printStackTrace();
            throw new MGEModelException(e.getMessage());
        }
    }
    
    /**
     * Pages the contacts of one user within a partner, using the same TOTALELEMENTS pattern as the
     * user listing.
     */
    public static PageResponse<ContatoDTO> listarContatosByUsuario(BigDecimal codUsu, BigDecimal codParc, int page, int size) throws Exception{
        JdbcWrapper jdbc = null;
        NativeSql sql = null;
        
        List<ContatoDTO> contatos = new ArrayList<>();
        int totalElements = 0;
        
        try{
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
        
            // For example page 2 and size 10 give PAG 20 and TAM 31, while page 0 gives 0 and size
            // + 1.
            int minRow = page == 0 ? 0 : page * size;
            int maxRow = page == 0 ? size + 1 : minRow + size + 1;
            
            sql = new NativeSql(jdbc, UsuariosHelper.class, "UsuariosHelper_queContatosByUsuario.sql");
            sql.setNamedParameter("CODUSU", codUsu);
            sql.setNamedParameter("CODPARC", codParc);
            sql.setNamedParameter("PAG", minRow);
            sql.setNamedParameter("TAM", maxRow);
        
            ResultSet rs = sql.executeQuery();
            while(rs.next()){
                contatos.add(new ContatoDTO(rs));
                totalElements = rs.getBigDecimal("TOTALELEMENTS").intValue();
            }
        }finally{
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }
        
        return new PageResponse<>(contatos, totalElements, page, size);
    }
    
    /**
     * Partially updates a user: an empty or null name or password leaves that column unchanged,
     * but ATIVO is written on every call.
     */
    public static void editarUsuario(String nome, BigDecimal codUsu, String senha, String urlFoto, boolean ativo, boolean alteraFoto) throws Exception{
        try{
            byte[] foto = null;
            Map<String, Object> campos = new HashMap<>();
            
            if(nome != null && !nome.isEmpty()) 
                campos.put("NOME", nome);
    
            if(senha != null && !senha.isEmpty())
                campos.put("SENHA", senha);
            
            // The photo is read only when alteraFoto is set and a temp file key is given; the temp
            // file is removed once its bytes are loaded.
            if(alteraFoto && urlFoto != null && !urlFoto.isEmpty()){
                SessionFile sessionFile = LimpadorArquivosTemporariosJobBean.TempFileUtil.getFile(urlFoto);
                foto = sessionFile.get();
                LimpadorArquivosTemporariosJobBean.TempFileUtil.deleteFile(urlFoto);
            }
            // With alteraFoto true and no urlFoto, foto is still null, so FOTO is written as null
            // and the stored photo is cleared; with alteraFoto false the column is not touched.
            if(alteraFoto)
                campos.put("FOTO", foto);
    
            campos.put("ATIVO", ativo ? "S" : "N");
    
            // The session property TROCASENHASNKW is set to "N" before the update runs, so it is
            // in place while the update is processed.
            JapeSession.putProperty("TROCASENHASNKW", "N");
            BancoUtils.atualizar("PecUsuario", codUsu, campos);
            
        }catch (Exception e){
            e.printStackTrace();
            throw new MGEModelException(e.getMessage());
        }
    }
    
    /**
     * Creates a partner contact of type "U" and then its PecContato permission row, returning the
     * PecContato CODCTT rather than the Contato CODCONTATO. ativo is unboxed, so it must not be
     * null.
     */
    public static BigDecimal salvarContato(String nome, BigDecimal codUsu, BigDecimal codParc, ContatoDTO contato, Boolean ativo) throws Exception{
        try{
            Map<String, Object> camposCtt = new HashMap<>();
            camposCtt.put("NOMECONTATO", nome);
            camposCtt.put("ATIVO", ativo ? "S" : "N");
            camposCtt.put("PECTIPOCTT", "U");
            camposCtt.put("CODPARC", codParc);

            DynamicVO contatoVO = BancoUtils.salvar("Contato", camposCtt);
            BigDecimal codContato = contatoVO.asBigDecimal("CODCONTATO");
                
            // Stops the chain before the PecContato insert when no CODCONTATO was generated.
            if(codContato == null)
                throw new MGEModelException("Não foi possível criar o Contato!");
    
            return salvarContatoPec(codParc, codUsu, codContato, contato);
            
        }catch (Exception e){
            e.printStackTrace();
            throw new MGEModelException(e.getMessage());
        }
    }

    /**
     * Second step of contact creation: builds the permission map including key columns and inserts
     * the PecContato row.
     */
    private static BigDecimal salvarContatoPec(BigDecimal codParc, BigDecimal codUsu, BigDecimal codContato, ContatoDTO contato) throws Exception{
        try{
            Map<String, Object> camposCttPec = permissoesContato(contato, codParc, codUsu, codContato, true);
    
            DynamicVO contatoPecVO = BancoUtils.salvar("PecContato", camposCttPec);
            BigDecimal codContatoPec = contatoPecVO.asBigDecimal("CODCTT");
    
            return codContatoPec;
            
        }catch (Exception e){
            e.printStackTrace();
            throw new MGEModelException(e.getMessage());
        }
    }
    
    /**
     * Looks up the PecContato row by its composite key in the order codCtt, codUsu, codParceiro
     * and throws if it is absent. It grants access when either CTRLACESSO or ADMPORTAL is set, so
     * a contact with only ADMPORTAL still returns true.
     */
    public static Boolean verificaPermissaoAcessoCadastros(BigDecimal codUsu, BigDecimal codParceiro, BigDecimal codCtt) throws Exception{
        DynamicVO contatoVO = (DynamicVO) BancoUtils.findEntityVO(
                "PecContato",
                new Object[]{ codCtt, codUsu, codParceiro }
        );
        
        if(contatoVO == null)
            throw new MGEModelException("Usuário não encotrado!");

        if(contatoVO.asBoolean("CTRLACESSO") || contatoVO.asBoolean("ADMPORTAL"))
            return true;
        
        return false;
    }

    /**
     * Updates permissions on PecContato first, then the name and active flag on Contato; each
     * update uses its own key layout, {codContato, codUsu, codParc} and {codParc, codContato}
     * respectively.
     */
    public static void editarContato(ContatoDTO contato, BigDecimal codParc, BigDecimal codUsu, BigDecimal codContato) throws Exception {
        try{
            // Passing false keeps CODPARC, CODCTT and CODUSU out of the map, so the update never
            // rewrites key columns.
            Map<String, Object> campos = permissoesContato(contato, codParc, codUsu, codContato, false);
            BancoUtils.atualizar("PecContato", new Object[]{ codContato, codUsu, codParc }, campos);
    
            Map<String, Object> camposContato = new HashMap<>();
            camposContato.put("NOMECONTATO", contato.getNomeContato());
            // getAtivo() is unboxed here, so the contact must carry a non-null active flag.
            camposContato.put("ATIVO", contato.getAtivo() ? "S" : "N");
            
            BancoUtils.atualizar("Contato", new Object[]{ codParc, codContato }, camposContato);
            
        }catch (Exception e){
            e.printStackTrace();
            throw new MGEModelException(e.getMessage());
        }
    }

    /**
     * Turns the contact's permission object into sixteen "S"/"N" columns; the key columns are
     * added only for a new row. Each getter result is unboxed, so a null permissions object or a
     * null flag throws and is rewrapped.
     */
    private static Map<String, Object> permissoesContato(ContatoDTO contato, BigDecimal codParc, BigDecimal codUsu, BigDecimal codContato, boolean novoContato) throws Exception {
        Map<String, Object> camposCttPec = new HashMap<>();
        try{
            // The column name ORDERMSERVICO is used as it stands; it must match the entity's field
            // name exactly.
            camposCttPec.put("ORDERMSERVICO",   contato.getPermissoes().getOrdemServico()       ? "S" : "N");
            camposCttPec.put("NOVOPED",         contato.getPermissoes().getNovoPedido()         ? "S" : "N");
            camposCttPec.put("NOTAFISCAL",      contato.getPermissoes().getNotaFiscal()         ? "S" : "N");
            camposCttPec.put("MOVFIN",          contato.getPermissoes().getFinanceiro()         ? "S" : "N");
            camposCttPec.put("LIBPED",          contato.getPermissoes().getLiberacaoPedidos()   ? "S" : "N");
            camposCttPec.put("FICHATEC",        contato.getPermissoes().getFichaTecnica()       ? "S" : "N");
            camposCttPec.put("FAQ",             contato.getPermissoes().getFaq()                ? "S" : "N");
            camposCttPec.put("DETALHEPED",      contato.getPermissoes().getDetalhamentoPedido() ? "S" : "N");
            camposCttPec.put("CTRLACESSO",      contato.getPermissoes().getControleAcesso()     ? "S" : "N");
            camposCttPec.put("CAMPANHA",        contato.getPermissoes().getCampanhas()          ? "S" : "N");
            camposCttPec.put("CADASTRO",        contato.getPermissoes().getMeusDados()          ? "S" : "N");
            camposCttPec.put("BOLETO",          contato.getPermissoes().getBoleto()             ? "S" : "N");
            camposCttPec.put("PEDIDOS",         contato.getPermissoes().getPedidos()            ? "S" : "N");
            camposCttPec.put("RELATORIOS",      contato.getPermissoes().getRelatorios()         ? "S" : "N");
            camposCttPec.put("EDITPED",         contato.getPermissoes().getEditarPedidos()      ? "S" : "N");
            camposCttPec.put("REFPED",          contato.getPermissoes().getRefazerPedidos()     ? "S" : "N");

            if (novoContato) {
                camposCttPec.put("CODPARC", codParc);
                camposCttPec.put("CODCTT", codContato);
                camposCttPec.put("CODUSU", codUsu);
            }

            return camposCttPec;
        }catch (Exception e){
            e.printStackTrace();
            throw new MGEModelException(e.getMessage());
        }
    }
    
    /**
     * Links a delivery-point contact to a user's contact within a partner and returns the
     * generated CODENT. The delivery contact must belong to the same partner and have type 'P',
     * otherwise a validation message is thrown.
     */
    public static BigDecimal salvarPontoEntregaContato(
            BigDecimal codCttPontoEntrega, BigDecimal codCtt, BigDecimal codParc,
            BigDecimal codUsu, BigDecimal diaLimite, BigDecimal limiteCredito, boolean usaLimite
    ) throws Exception{
        try{
            if(!validaContatoPontoEntrega(codCttPontoEntrega, codParc))
                throw new MGEModelException("Por favor informe um Contato do tipo 'Ponto de Entrega'!");
    
            Map<String, Object> campos = new HashMap<>();
            campos.put("CODPARC", codParc);
            campos.put("CODCTTENT", codCttPontoEntrega);
            campos.put("CODCTT", codCtt);
            campos.put("CODUSU", codUsu);
            campos.put("USALIMTPONENT", usaLimite ? "S" : "N");
            campos.put("LIMITECREDITO", limiteCredito);
            // diaLimite is stored in DTLIMTCREDITO unchanged; no conversion happens here.
            campos.put("DTLIMTCREDITO", diaLimite);
            DynamicVO pontoEntregaVO = BancoUtils.salvar("PecPontoEntrega", campos);
            BigDecimal codEnt = pontoEntregaVO.asBigDecimal("CODENT");
    
            // Guards against an insert that did not yield a CODENT, so callers never receive null.
            if(codEnt == null)
                throw new MGEModelException("Não foi possível criar Ponto de Entrega!");
    
            return codEnt;
            
        }catch (Exception e){
            e.printStackTrace();
            throw new MGEModelException(e.getMessage());
        }
    }
    
    /**
     * Repeats the delivery-point type check, then updates only the delivery contact, limit flag,
     * limit value and limit day. The row is addressed by {codCtt, codUsu, codParc, codEnt}, so the
     * partner, user and owning contact cannot be changed through this method.
     */
    public static void editarPontoEntrega(BigDecimal codCttPontoEntrega, BigDecimal codCtt, BigDecimal codEnt, BigDecimal codParc, BigDecimal codUsu, BigDecimal diaLimite, BigDecimal limiteCredito, boolean usaLimite) throws Exception {
        try{
            if(!validaContatoPontoEntrega(codCttPontoEntrega, codParc))
                throw new MGEModelException("Por favor informe um Contato do tipo 'Ponto de Entrega'!");
        
            Map<String, Object> campos = new HashMap<>();
            campos.put("CODCTTENT", codCttPontoEntrega);
            campos.put("USALIMTPONENT", usaLimite ? "S" : "N");
            campos.put("LIMITECREDITO", limiteCredito);
            campos.put("DTLIMTCREDITO", diaLimite);
    
            BancoUtils.atualizar("PecPontoEntrega", new Object[]{codCtt, codUsu, codParc, codEnt}, campos);
            
        }catch (Exception e){
            e.printStackTrace();
            throw new MGEModelException(e.getMessage());
        }
    }
    
    // Verifica se o contato informado pertence ao parceiro e é do tipo 'Ponto de Entrega' (PECTIPOCTT = 'P')
    private static boolean validaContatoPontoEntrega(BigDecimal codCttPontoEntrega, BigDecimal codParc) throws Exception{
        try{
            // Bind values follow the placeholder order: partner first, then contact code; the 'P'
            // type is fixed in the where clause.
            DynamicVO contatoPontoEntrega = JapeFactory.dao("Contato")
                    .findOne("CODPARC = (?) AND CODCONTATO = (?) AND PECTIPOCTT = 'P'",
                            new Object[]{ codParc, codCttPontoEntrega }
                    );
            
            // Any matching row counts as valid; a null result means the contact is missing,
            // belongs to another partner or has another type.
            if(contatoPontoEntrega != null)
                return true;
            
            return false;
            
        }catch (Exception e){
            e.printStackTrace();
            throw new MGEModelException(e.getMessage());
        }
    }
    
    /**
     * Pages the delivery points of one contact. Unlike the other listings, it opens a JapeSession
     * and explicitly opens the JDBC session before querying.
     */
    public static PageResponse<PontoEntrega> listarPontosEntregaContato(BigDecimal codUsu, BigDecimal codParc, BigDecimal codCtt, int page, int size) throws Exception {
        JapeSession.SessionHandle hnd = null;
        JdbcWrapper jdbc = null;
        NativeSql sql = null;
    
        List<PontoEntrega> pontosDeEntregas = new ArrayList<>();
        int totalElements = 0;
    
        try {
            hnd = JapeSession.open();
            EntityFacade dwfFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfFacade.getJdbcWrapper();
            jdbc.openSession();
    
            // Uses the same bounds as the contact listing, for example page 1 and size 5 give PAG
            // 5 and TAM 11.
            int minRow = page == 0 ? 0 : page * size;
            int maxRow = page == 0 ? size + 1 : minRow + size + 1;
            
            sql = new NativeSql(jdbc, PECUsuariosSPBean.class, "UsuariosHelper_queListaPontosEntregaContato.sql");
            sql.setNamedParameter("CODPARC", codParc);
            sql.setNamedParameter("CODUSU", codUsu);
            sql.setNamedParameter("CODCTT", codCtt);
            sql.setNamedParameter("PAG", minRow);
            sql.setNamedParameter("TAM", maxRow);
    
            ResultSet rs = sql.executeQuery();
            while(rs.next()){
                PontoEntrega pontoentrega = new PontoEntrega(rs);
                // The display name is overwritten with the row's NOMECONTATO after the DTO is
                // built from the result set.
                pontoentrega.setNome(rs.getString("NOMECONTATO"));
                pontosDeEntregas.add(pontoentrega);
                
                totalElements = rs.getBigDecimal("TOTALELEMENTS").intValue();
            }
            
        }
        finally {
            // Cleanup runs in reverse order of acquisition: statement, then JDBC session, then the
            // Jape session handle, whose close is given the handle even if opening failed and left
            // it null.
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
            JapeSession.close(hnd);
        }
        
        return new PageResponse<>(pontosDeEntregas, totalElements, page, size);
    }
    
    /**
     * Returns the user for CODUSU, or an empty UsuarioDTO (never null) when no row matches; only
     * the first row is read.
     */
    public static UsuarioDTO buscaUsuarioById(BigDecimal codUsu) throws Exception {
        JdbcWrapper jdbc = null;
        NativeSql sql = null;
        UsuarioDTO usuario = new UsuarioDTO();
        
        try{
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
        
            sql = new NativeSql(jdbc, PECPedidosSPBean.class, "UsuariosHelper_queBuscaUsuarioPorId.sql");
            sql.setNamedParameter("CODUSU", codUsu);
            
            ResultSet rs = sql.executeQuery();
            if(rs.next()){
                usuario = new UsuarioDTO(rs);
            }
        }finally{
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }
        
        return usuario;
    }
    
    /**
     * Returns the contact matching partner, user and contact code, or an empty ContatoDTO when
     * none is found.
     */
    public static ContatoDTO buscaContatoById(BigDecimal codParc, BigDecimal codUsu, BigDecimal codCtt) throws Exception {
        JdbcWrapper jdbc = null;
        NativeSql sql = null;
        ContatoDTO contato = new ContatoDTO();
        
        try{
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
        
            sql = new NativeSql(jdbc, PECPedidosSPBean.class, "UsuariosHelper_queBuscaContatoPorId.sql");
            sql.setNamedParameter("CODPARC", codParc);
            sql.setNamedParameter("CODUSU", codUsu);
            sql.setNamedParameter("CODCTT", codCtt);
            
            ResultSet rs = sql.executeQuery();
            if(rs.next()){
                contato = new ContatoDTO(rs);
                // The active flag is set from the ATIVO column after construction; only the exact
                // value "S" gives true, and null or any other value gives false.
                contato.setAtivo("S".equals(rs.getString("ATIVO")));
            }
        }finally{
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }
        
        return contato;
    }
    
    /**
     * Loads a delivery point by partner, user, contact and CODENT, then replaces its credit limit
     * with one computed by LimiteDeCreditoHelper. codCttEnt is used only by that helper and is not
     * bound in the query.
     */
    public static PontoEntrega buscaPontoEntregaById(BigDecimal codParc, BigDecimal codUsu, BigDecimal codCtt, BigDecimal codEnt, BigDecimal codCttEnt) throws Exception {
        JdbcWrapper jdbc = null;
        NativeSql sql = null;
        PontoEntrega pontoEntrega = new PontoEntrega();
        
        try{
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
        
            sql = new NativeSql(jdbc, PECPedidosSPBean.class, "UsuariosHelper_queBuscaPontoEntregaPorId.sql");
            sql.setNamedParameter("CODPARC", codParc);
            sql.setNamedParameter("CODUSU", codUsu);
            sql.setNamedParameter("CODCTT", codCtt);
            sql.setNamedParameter("CODENT", codEnt);
            
            ResultSet rs = sql.executeQuery();
            if(rs.next()){
                pontoEntrega = new PontoEntrega(rs);
            }
            
            // The calculation runs even when no row was found, so an otherwise empty PontoEntrega
            // can still be returned carrying a computed limit.
            LimiteDeCreditoHelper limiteDeCreditoHelper = new LimiteDeCreditoHelper(codParc, codCtt, codUsu, codEnt, codCttEnt);
            pontoEntrega.setLimiteCredito(limiteDeCreditoHelper.calcula());
            
        }finally{
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }
        
        return pontoEntrega;
    }
    
    /**
     * Lists the delivery-point contacts visible to a user's contact as code/name pairs
     * (CODCONTATO, NOMECONTATO); the list is empty, not null, when nothing matches.
     */
    public static ArrayList<KeyValueObject> buscaContatosPontoEntregaControleAcesso(BigDecimal codParc, BigDecimal codUsu, BigDecimal codContato) throws Exception {
        JdbcWrapper jdbc = null;
        NativeSql sql = null;
        
        ArrayList<KeyValueObject> pontoEntrega = new ArrayList<>();
        
        try{
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
    
            sql = new NativeSql(jdbc, PECPedidosSPBean.class, "UsuariosHelper_queBuscaContatosPontoEntrega.sql");
            sql.setNamedParameter("CODPARC", codParc);
            sql.setNamedParameter("CODUSU", codUsu);
            sql.setNamedParameter("CODCTT", codContato);
    
            ResultSet rs = sql.executeQuery();
            while(rs.next()){
                // Rows are added in the order the SQL returns them; no sorting or duplicate
                // removal happens here.
                pontoEntrega.add(new KeyValueObject(rs.getBigDecimal("CODCONTATO"), rs.getString("NOMECONTATO")));
            }
            
        }finally{
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }
        
        return pontoEntrega;
    }
    
}
