/*
 * Handles client-portal account operations against the database: login and user lookup by e-mail,
 * reading and editing client and contact data, password recovery and password change, photo
 * updates, and listing the partners a user can act for. Login and user lookup take the
 * partner/contact profile from the arguments or, when either is null, from the last profile stored
 * on the user row, which atualizarUltimoContatoLogin writes. Password recovery runs in two calls:
 * recuperacaoSenha creates a PecRecuperacao row, stores a Base64 key built from it and queues an
 * e-mail; novaSenha later checks that key against the stored row and writes the new password.
 * Every method opens its JdbcWrapper or JapeSession itself and closes it in finally.
 */
package br.com.meldaria.code.pec.helper;

import br.com.meldaria.code.pec.model.DadosCliente;
import br.com.meldaria.code.pec.model.Email;
import br.com.meldaria.code.pec.model.Layout;
import br.com.meldaria.code.pec.model.MeusDados;
import br.com.meldaria.code.pec.model.Roles;
import br.com.meldaria.code.pec.model.TrocaSenha;
import br.com.meldaria.code.pec.model.Usuario;
import br.com.meldaria.code.pec.services.PECLoginSPBean;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.code.pec.utils.PortalExceptions;
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.wrapper.JapeFactory;
import br.com.meldaria.jape.wrapper.JapeWrapper;
import br.com.meldaria.jape.wrapper.fluid.FluidCreateVO;
import br.com.meldaria.jape.wrapper.fluid.FluidUpdateVO;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.JdbcUtils;
import com.meldaria.util.StringUtils;
import com.meldaria.util.TimeUtils;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.mindrot.jbcrypt.BCrypt;

import meldaria.crypt.Base64;

/**
 * Holds no state; every member is static, and each call opens and closes its own database session.
 */
public class LoginHelper {

    /**
     * Resolves the profile pair, runs the LoginHelper_queLogin.sql resource with the trimmed
     * e-mail and that pair, and maps the first row to MeusDados. Exceptions are printed and
     * swallowed, so a database failure, a null e-mail and an empty result all end in the same
     * "Usuário não encontrado!" exception.
     */
    public static MeusDados login(String email, BigDecimal codParc, BigDecimal codContato) {
        JdbcWrapper jdbc = null;
        NativeSql sql = null;

        // Both ids must be non-null to be used. For example, codParc 10 with codContato null
        // ignores both and falls back to the pair stored for the e-mail.
        Object[] ultimoPerfilLogado = (codParc != null && codContato != null) ? new Object[]{codParc, codContato} : findUltimoPerfilLogadoByEmail(email);
        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            jdbc.openSession();
            sql = new NativeSql(jdbc, LoginHelper.class, "LoginHelper_queLogin.sql");

            sql.setNamedParameter("EMAIL", email.trim());
            // When no stored pair exists, CODPARC and CODCTT are left unbound and the query runs
            // with the e-mail only.
            if (ultimoPerfilLogado != null && ultimoPerfilLogado.length == 2) {
                BancoUtils.insertNamedParameter(sql, "CODPARC", ultimoPerfilLogado[0]);
                BancoUtils.insertNamedParameter(sql, "CODCTT", ultimoPerfilLogado[1]);
            }

            ResultSet rs = sql.executeQuery();

            // Only the first row is read, even if the query returns several.
            if (rs.next()) {
                return new MeusDados(rs);
            } else {
                JdbcUtils.closeResultSet(rs);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }

        // Reached on the no-row path and after any caught exception.
        throw new PortalExceptions("Usuário não encontrado!");
    }

    /**
     * Writes the pair into CODPARCLOG/CODCTTLOG on the user's PecUsuario row, which
     * findUltimoPerfilLogadoByEmail reads back on a later login. Failures are printed and not
     * rethrown, so the caller does not see them.
     */
    public static void atualizarUltimoContatoLogin(BigDecimal codUsu, BigDecimal codParc, BigDecimal codContato) throws Exception {

        Map<String, Object> campos = new HashMap<>();
        campos.put("CODCTTLOG", codContato);
        campos.put("CODPARCLOG", codParc);

        try {
            BancoUtils.atualizar("PecUsuario", codUsu, campos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like login, with the same profile fallback and the same swallowing of errors, but runs
     * LoginHelper_queFindUsuarioByEmail.sql and maps the row to Usuario.
     */
    public static Usuario findUsuarioByEmail(String email, BigDecimal codParc, BigDecimal codContato) {
        JdbcWrapper jdbc = null;
        NativeSql sql = null;

        Object[] ultimoPerfilLogado = (codParc != null && codContato != null) ? new Object[]{codParc, codContato} : findUltimoPerfilLogadoByEmail(email);
        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            jdbc.openSession();
            sql = new NativeSql(jdbc, LoginHelper.class, "LoginHelper_queFindUsuarioByEmail.sql");

            sql.setNamedParameter("EMAIL", email.trim());
            if (ultimoPerfilLogado != null && ultimoPerfilLogado.length == 2) {
                BancoUtils.insertNamedParameter(sql, "CODPARC", ultimoPerfilLogado[0]);
                BancoUtils.insertNamedParameter(sql, "CODCTT", ultimoPerfilLogado[1]);
            }
            ResultSet rs = sql.executeQuery();

            if (rs.next()) {
                return new Usuario(rs);
            } else {
                JdbcUtils.closeResultSet(rs);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }

        throw new PortalExceptions("Usuário não encontrado!");
    }

    /**
     * Loads the query resource relative to PECLoginSPBean and binds all three ids. It returns null
     * when there is no row. Unlike login, it does not call openSession, and it lets exceptions
     * reach the caller.
     */
    public static DadosCliente findDadosCliente(BigDecimal codParc, BigDecimal codContato, BigDecimal codUsu) throws Exception {
        JdbcWrapper jdbc = null;
        NativeSql sql = null;
        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);
            sql.loadSql(PECLoginSPBean.class, "LoginHelper_queFindDadosCliente.sql");

            sql.setNamedParameter("CODPARC", codParc);
            sql.setNamedParameter("CODCTT", codContato);
            sql.setNamedParameter("CODUSU", codUsu);

            ResultSet contato = sql.executeQuery();
            if (!contato.next()) {
                return null;
            } else {
                return new DadosCliente(contato);
            }

        } finally {
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }
    }

    /**
     * At least one of contato and usuario must be given. The contact is validated and written
     * before the user is validated, so a user validation error comes after the contact update has
     * already been issued.
     */
    public static void atualizarDadosCliente(BigDecimal codParc, BigDecimal codContato, BigDecimal codUsu, DadosCliente dadosCliente) throws Exception {
        if (dadosCliente.getContato() == null && dadosCliente.getUsuario() == null) {
            throw new PortalExceptions("Informe um usuário ou contato para ser editado.");
        }

        if (dadosCliente.getContato() != null) {
            if (StringUtils.isEmpty(dadosCliente.getContato().getEmail())) {
                throw new PortalExceptions("Informe o e-mail do contato!");
            }
            Map<String, Object> camposContato = new HashMap<>();
            camposContato.put("EMAIL", dadosCliente.getContato().getEmail());
            // TELEFONE goes into the update map only when non-empty, so an empty phone leaves the
            // column out of the update.
            if (!StringUtils.isEmpty(dadosCliente.getContato().getTelefone())) {
                camposContato.put("TELEFONE", dadosCliente.getContato().getTelefone());
            }
            BancoUtils.atualizar("Contato", new Object[]{codParc, codContato}, camposContato);
        }

        if (dadosCliente.getUsuario() != null) {
            if (StringUtils.isEmpty(dadosCliente.getUsuario().getNome())) {
                throw new PortalExceptions("Informe o nome do usuário!");
            }
            Map<String, Object> camposUsuario = new HashMap<>();
            camposUsuario.put("NOME", dadosCliente.getUsuario().getNome());

            // The password is changed only when one is sent. The match test trims both values but
            // stores the untrimmed senha: "abc " and "abc" pass the test, and "abc " is stored.
            if (!StringUtils.isEmpty(dadosCliente.getUsuario().getSenha())) {
                if (StringUtils.isEmpty(dadosCliente.getUsuario().getConfirmarSenha()) || dadosCliente.getUsuario().getSenha().trim().compareTo(dadosCliente.getUsuario().getConfirmarSenha().trim()) != 0) {
                    throw new PortalExceptions("O confirmar senha dever ser igual a senha!");
                }
                camposUsuario.put("SENHA", dadosCliente.getUsuario().getSenha());
            }
            BancoUtils.atualizar("PecUsuario", new Object[]{codUsu}, camposUsuario);
        }
    }

    /**
     * Returns the Base64 key that was stored and e-mailed. It returns null when no user has the
     * trimmed e-mail or when no recovery row was created. Every other error is reported as a
     * single generic PortalExceptions.
     */
    public static String recuperacaoSenha(String email, BigDecimal codEmp) throws Exception {
        JapeSession.SessionHandle hnd = null;
        String strBase64 = null;
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

        try {
            hnd = JapeSession.open();

            // The PortalExceptions thrown here is caught below and replaced by the generic
            // recovery message.
            verificaEmailRecupera(email);
            DynamicVO usuarioVO = findUsuario(email);

            // An early return still runs the finally block, which closes the session.
            if (usuarioVO == null) {
                return null;
            }

            // A new PecRecuperacao row is created on every request, and earlier rows are left as
            // they are. Each row is checked on its own key, its own DHUTILIZACAO and its own DHSOLICT.
            DynamicVO recuperacaoVO = insertRecuperacao(usuarioVO.asBigDecimal("CODUSU"));

            if (recuperacaoVO == null) {
                return null;
            }

            // CODREC is read back from the saved row, so it is assigned when insertRecuperacao
            // saves it.
            BigDecimal codRec = recuperacaoVO.asBigDecimal("CODREC");
            BigDecimal usuCod = recuperacaoVO.asBigDecimal("CODUSU");
            Timestamp dhSolict = recuperacaoVO.asTimestamp("DHSOLICT");

            // Chave no formato CODREC:CODUSU:DHSOLICT:TOKEN, codificada em Base64
            dateFormat.format(dhSolict);
            // For CODREC 7 and CODUSU 42 the plain key is "7:42:<dd/MM/yyyy HH:mm:ss>:<64 hex
            // chars>". The time part itself has colons, so splitting on ':' gives more than four
            // pieces; novaSenha reads only pieces 0 and 1.
            String urlStr = codRec.toString() + ":" + usuCod.toString() + ":" + dateFormat.format(dhSolict).toString() + ":" + gerarToken();
            // getBytes() uses the platform charset while novaSenha decodes as UTF-8. That gives
            // the same bytes here, because the key holds only digits, '/', space, ':' and hex
            // letters.
            byte[] url = urlStr.getBytes();
            strBase64 = Base64.encodeBytes(url);

            // This stored CHAVE is the value novaSenha compares the presented key against byte for
            // byte.
            JapeWrapper recuperacaoDAO = JapeFactory.dao("PecRecuperacao");
            ((FluidUpdateVO) recuperacaoDAO.prepareToUpdateByPK(new Object[]{codRec}).set("CHAVE", strBase64)).update();

            envioEmailRedefinirSenha(codEmp, strBase64, email, usuarioVO.asString("NOME"));
        } catch (Exception e) {
            e.printStackTrace();
            // Wraps every failure from the try block, including the verification and e-mail
            // errors, in this one message.
            throw new PortalExceptions("Erro ao enviar o email de recuperação de senha.");
        } finally {
            JapeSession.close(hnd);
        }

        return strBase64;

    }

    /**
     * Checks run in this order: decode the key, parse the ids, find the row by CODREC, compare the
     * keys, match CODUSU, reject a used link, reject an expired link, mark the row used, write the
     * password. A key that is not Base64, has fewer than two fields or holds non-numeric ids
     * throws an exception that reaches the caller, because there is no catch here.
     */
    public static void novaSenha(String senha, String chave) throws Exception {
        JapeSession.SessionHandle hnd = null;

        try {
            hnd = JapeSession.open();

            byte[] decodeBase = Base64.decode(chave);
            String[] decodeValue = new String(decodeBase, "UTF-8").split(":");

            // Piece 1 is CODUSU and piece 0 is CODREC, the order recuperacaoSenha wrote them in.
            BigDecimal codUsu = new BigDecimal(decodeValue[1]);
            BigDecimal codRec = new BigDecimal(decodeValue[0]);

            JapeWrapper recuperacaoDAO = JapeFactory.dao("PecRecuperacao");
            DynamicVO recuperacaoVO = recuperacaoDAO.findOne("CODREC = ?", new Object[]{codRec});
            String chaveGravada = (recuperacaoVO == null) ? null : recuperacaoVO.asString("CHAVE");
            // MessageDigest.isEqual compares the full byte arrays. The CODUSU check then ties the
            // key to the user id encoded inside it, so a key built for one user cannot be replayed
            // against another user's recovery row.
            if (chaveGravada == null
                    || !MessageDigest.isEqual(chaveGravada.getBytes("UTF-8"), chave.getBytes("UTF-8"))
                    || recuperacaoVO.asBigDecimal("CODUSU") == null
                    || recuperacaoVO.asBigDecimal("CODUSU").compareTo(codUsu) != 0) {
                throw new PortalExceptions("Link inválido");
            }

            if (recuperacaoVO.asTimestamp("DHUTILIZACAO") != null) {
                throw new PortalExceptions("Link já utilizado");
            }
            // A link is valid for one day from its request.
            if (recuperacaoVO.asTimestamp("DHSOLICT").getTime() + TimeUnit.DAYS.toMillis(1) < System.currentTimeMillis()) {
                throw new PortalExceptions("Link expirado");
            }
            // Sets DHUTILIZACAO before the password is written and rewrites CHAVE with the same
            // value. If senha is null, the link is still consumed.
            insertChave(codRec, chave);

            if (codUsu != null && senha != null) {
                // Sets the session property before the update so it is present in the session the
                // update runs in. This path sets N; trocarSenha sets S.
                JapeSession.putProperty("TROCASENHASNKW", "N");
                JapeWrapper senhaDAO = JapeFactory.dao("PecUsuario");
                ((FluidUpdateVO) senhaDAO.prepareToUpdateByPK(new Object[]{codUsu}).set("SENHA", senha)).update();
            }
        } finally {
            JapeSession.close(hnd);
        }
    }

    /**
     * Validates the request, checks the current password against the stored bcrypt value, then
     * writes the new password and a new expiry date. Every check throws PortalExceptions with a
     * user-facing message.
     */
    public static void trocarSenha(TrocaSenha trocaSenha) throws Exception {
        JapeSession.SessionHandle hnd = null;

        try {
            hnd = JapeSession.open();

            //Validação preechimento da troca de senha
            if (trocaSenha == null) {
                throw new PortalExceptions("Por favor informe os dados para troca de senha!");
            }

            DynamicVO usuarioVO = findUsuario(trocaSenha.getEmail());

            //Validação e-mail
            if (usuarioVO == null) {
                throw new PortalExceptions("Usuário não encontrado!");
            }

            //Validação preechimento da senha atual
            if (trocaSenha.getSenhaAtual() == null) {
                throw new PortalExceptions("Por favor informe a senha atual!");
            }

            //Validação preechimento da nova senha
            if (trocaSenha.getNovaSenha() == null) {
                throw new PortalExceptions("Por favor informe a nova senha!");
            }

            //Regra para comparar a senha atual com a informada
            String senhaAtual = usuarioVO.asString("SENHA");
            try {
                // BCrypt.checkpw requires the stored SENHA to be a bcrypt hash. A wrong password,
                // a null stored value and a malformed hash all end in the same "Senha inválida".
                if (!BCrypt.checkpw(trocaSenha.getSenhaAtual(), senhaAtual)) {
                    throw new PortalExceptions("Senha inválida");
                }
            } catch (Exception e) {
                throw new PortalExceptions("Senha inválida");
            }

            //Regra para comparar a nova senha com a antiga
            if (trocaSenha.getNovaSenha().trim().toUpperCase().compareTo(trocaSenha.getSenhaAtual().trim().toUpperCase()) == 0) {
                throw new PortalExceptions("A nova senha deve ser diferente da atual!");
            }

            // With DIASEXPSENHA null, DTEXPSENHA is written as null. With 90, it is set to now
            // plus 90 days.
            Timestamp novaDataExpiracaoSenha = null;
            if (usuarioVO.asBigDecimal("DIASEXPSENHA") != null) {
                novaDataExpiracaoSenha = TimeUtils.dataAddDay(TimeUtils.getNow(), usuarioVO.asInt("DIASEXPSENHA"));
            }

            JapeSession.putProperty("TROCASENHASNKW", "S");
            JapeWrapper senhaDAO = JapeFactory.dao("PecUsuario");
            ((FluidUpdateVO) ((FluidUpdateVO) senhaDAO.prepareToUpdateByPK(new Object[]{usuarioVO.asBigDecimal("CODUSU")}).set("SENHA", trocaSenha.getNovaSenha()))
                    .set("DTEXPSENHA", novaDataExpiracaoSenha)).update();

        } finally {
            JapeSession.close(hnd);
        }

    }

    /**
     * Builds a one-element list with a fresh Roles that copies each flag equal to "S" and leaves
     * the others unset. role_novoPedido becomes "S" when any of fichaTecnica, liberacaoPedidos,
     * controleAcesso, refazerPedidos, relatorios or editarPedidos is "S".
     */
    private static ArrayList<Roles> temRoles(Roles params) throws Exception {
        ArrayList<Roles> roles = new ArrayList<>();
        Roles roleNew = new Roles();

        if ("S".equals(params.getRole_admPortal())) {
            roleNew.setRole_admPortal(params.getRole_admPortal());
        }
        if ("S".equals(params.getRole_boleto())) {
            roleNew.setRole_boleto(params.getRole_boleto());
        }
        if ("S".equals(params.getRole_detalhamentoPedido())) {
            roleNew.setRole_detalhamentoPedido(params.getRole_detalhamentoPedido());
        }
        if ("S".equals(params.getRole_financeiro())) {
            roleNew.setRole_financeiro(params.getRole_financeiro());
        }
        if ("S".equals(params.getRole_notaFiscal())) {
            roleNew.setRole_notaFiscal(params.getRole_notaFiscal());
        }
        if ("S".equals(params.getRole_pedidos())) {
            roleNew.setRole_pedidos(params.getRole_pedidos());
        }
        if ("S".equals(params.getRole_ordemServico())) {
            roleNew.setRole_ordemServico(params.getRole_ordemServico());
        }
        if ("S".equals(params.getRole_campanhas())) {
            roleNew.setRole_campanhas(params.getRole_campanhas());
        }
        if ("S".equals(params.getRole_faq())) {
            roleNew.setRole_faq(params.getRole_faq());
        }
        if ("S".equals(params.getRole_meusDados())) {
            roleNew.setRole_meusDados(params.getRole_meusDados());
        }
        if ("S".equals(params.getRole_fichaTecnica())) {
            roleNew.setRole_fichaTecnica(params.getRole_fichaTecnica());
        }
        if ("S".equals(params.getRole_fichaTecnica())) {
            roleNew.setRole_novoPedido(params.getRole_fichaTecnica());
        }
        if ("S".equals(params.getRole_liberacaoPedidos())) {
            roleNew.setRole_novoPedido(params.getRole_liberacaoPedidos());
        }
        if ("S".equals(params.getRole_controleAcesso())) {
            roleNew.setRole_novoPedido(params.getRole_controleAcesso());
        }
        if ("S".equals(params.getRole_refazerPedidos())) {
            roleNew.setRole_novoPedido(params.getRole_refazerPedidos());
        }
        if ("S".equals(params.getRole_relatorios())) {
            roleNew.setRole_novoPedido(params.getRole_relatorios());
        }
        if ("S".equals(params.getRole_editarPedidos())) {
            roleNew.setRole_novoPedido(params.getRole_editarPedidos());
        }
        roles.add(roleNew);

        return roles;
    }

    /**
     * Produces 64 lowercase hex characters from 32 SecureRandom bytes. %02x prints a byte as its
     * unsigned value, so byte -1 gives "ff". The token has no ':', so it never shifts the ids
     * novaSenha parses.
     */
    private static String gerarToken() {
        byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * Inserts a PecRecuperacao row with CODUSU and DHSOLICT set to now, and returns the saved VO
     * with its generated CODREC. A null codUsu returns null without inserting anything.
     */
    private static DynamicVO insertRecuperacao(BigDecimal codUsu) throws Exception {
        JapeSession.SessionHandle hnd = null;
        DynamicVO usuarioRecuperacaoVO;

        try {
            hnd = JapeSession.open();
            Timestamp dataDeHoje = new Timestamp(System.currentTimeMillis());

            if (codUsu == null) {
                return null;
            }

            JapeWrapper logDAO = JapeFactory.dao("PecRecuperacao");
            usuarioRecuperacaoVO = ((FluidCreateVO) ((FluidCreateVO) logDAO.create().set("CODUSU", codUsu)).set("DHSOLICT", dataDeHoje)).save();

        } finally {
            JapeSession.close(hnd);
        }

        return usuarioRecuperacaoVO;
    }

    /**
     * Matches the e-mail exactly as given, without the trim that findUsuario applies. A null
     * e-mail returns null.
     */
    private static BigDecimal findCodUsu(String email) throws Exception {
        JapeSession.SessionHandle hnd = null;

        try {
            hnd = JapeSession.open();

            if (email == null) {
                return null;
            }

            JapeWrapper logDAO = JapeFactory.dao("PecUsuario");
            DynamicVO registro = logDAO.findOne("EMAIL = ?", new Object[]{email});
            BigDecimal codUsu = registro.asBigDecimal("CODUSU");

            return codUsu;

        } finally {
            JapeSession.close(hnd);
        }

    }

    /**
     * Looks up PecUsuario by the trimmed e-mail. Callers treat a null result as "no such user",
     * and a null e-mail also returns null.
     */
    private static DynamicVO findUsuario(String email) throws Exception {
        JapeSession.SessionHandle hnd = null;

        try {
            hnd = JapeSession.open();

            if (email == null) {
                return null;
            }

            JapeWrapper logDAO = JapeFactory.dao("PecUsuario");
            DynamicVO registro = logDAO.findOne("EMAIL = ?", new Object[]{email.trim()});

            return registro;

        } finally {
            JapeSession.close(hnd);
        }

    }

    /**
     * Stamps DHUTILIZACAO with the current time and writes CHAVE. It returns true only when codRec
     * is non-null; novaSenha ignores the result.
     */
    private static Boolean insertChave(BigDecimal codRec, String chave) throws Exception {
        JapeSession.SessionHandle hnd = null;

        try {
            hnd = JapeSession.open();

            Timestamp dataDeHoje = new Timestamp(System.currentTimeMillis());

            if (codRec != null) {
                JapeWrapper senhaDAO = JapeFactory.dao("PecRecuperacao");
                ((FluidUpdateVO) ((FluidUpdateVO) senhaDAO.prepareToUpdateByPK(new Object[]{codRec}).set("DHUTILIZACAO", dataDeHoje)).set("CHAVE", chave)).update();
                return true;
            }

        } finally {
            JapeSession.close(hnd);
        }
        return false;
    }

    /**
     * Throws unless CadastroUsuarioPortalHelper.verificaEmail returns true for the address.
     */
    private static void verificaEmailRecupera(String email) throws Exception {
        if (!CadastroUsuarioPortalHelper.verificaEmail(email)) {
            throw new PortalExceptions("Email não possui cadastrado");
        }
    }

    /**
     * Returns true when any PecRecuperacao row has exactly this CHAVE. It returns false for a null
     * key or when no row matches.
     */
    private static Boolean ChaveUtilizada(String chave) throws Exception {
        JapeSession.SessionHandle hnd = null;

        try {
            hnd = JapeSession.open();

            if (chave != null) {
                JapeWrapper logDAO = JapeFactory.dao("PecRecuperacao");
                DynamicVO registro = logDAO.findOne("CHAVE = ?", new Object[]{chave});

                if (registro != null) {
                    return true;
                }
            }

        } finally {
            JapeSession.close(hnd);
        }
        return false;

    }

    /**
     * Coloca na fila de mensagens o email de recuperação de senha, montado a
     * partir do layout da empresa informada.
     *
     * @param codEmp empresa cujo layout é usado no email.
     * @param chave de autenticação do usuário.
     * @param emailRemetente email que receberá a recuperação de senha.
     * @param nomeUsuario nome do usuário exibido no email.
     * @throws java.lang.Exception
     */
    private static void envioEmailRedefinirSenha(BigDecimal codEmp, String chave, String emailRemetente, String nomeUsuario) throws Exception {
        JapeSession.SessionHandle hnd = null;
        Email email = new Email();
        String msgEmail = null;

        // The template carries the four {{...}} placeholders that are replaced below.
        String templ = EmailHelper.getStringBufferSQLFromResource(EmailHelper.class, "pec-esqueci-minha-senha.txt").toString();
        Layout layoutDefinido = ConfiguracoesLayoutHelper.listarLayouts(codEmp);

        Boolean isMultiEmpresa = PreferenciasSistemaHelper.isMultiEmpresa();

        // In multi-company mode the URLs come from the layout of codEmp; otherwise they come from
        // the system preferences. tratarUrl strips a trailing slash so that the appended paths do
        // not produce "//".
        String urlPecWeb = (isMultiEmpresa) ? tratarUrl(layoutDefinido.getUrlWeb()) : tratarUrl(PreferenciasSistemaHelper.getUrlWeb());
        String urlPecApi = (isMultiEmpresa) ? tratarUrl(layoutDefinido.getUrlApi()) : tratarUrl(PreferenciasSistemaHelper.getUrlApi());
        String urlLogo = urlPecApi + "/config/logo";

        // A non-empty layout LogoUrl wins. A layout with no logo image gets the fixed default
        // image. In every other case the API's /config/logo endpoint is used.
        if (layoutDefinido != null && StringUtils.getEmptyAsNull(layoutDefinido.getLogoUrl()) != null) {
            urlLogo = layoutDefinido.getLogoUrl();
        } else if (layoutDefinido != null && layoutDefinido.getLogoImg() == null) {
            urlLogo = "https://images.portal.example/home.png";
        }

        // For web URL W and key K the link is "W/nova-senha?key=K". Base64 may contain '+', '/' or
        // '=', which go into the query string unencoded. The primary color is prefixed with '#'.
        msgEmail = templ.replace("{{link_recuperar_senha}}", urlPecWeb + "/nova-senha?key=" + chave)
                .replace("{{logo_pec}}", urlLogo)
                .replace("{{usuario_recuperacao}}", nomeUsuario)
                .replace("{{cor_primaria}}", "#" + layoutDefinido.getCorPrimaria());

        email.setEmail(emailRemetente);
        email.setAssunto("Redefinir senha Portal Cliente");
        email.setMensagem(msgEmail);

        try {
            hnd = JapeSession.open();
            // Only queues the message as "Pendente", with at most 3 send attempts and the body
            // stored as a char array. Delivery happens outside this method, and any failure here
            // becomes the generic send error.
            JapeWrapper filaMsgDAO = JapeFactory.dao("MSDFilaMensagem");
            ((FluidCreateVO) ((FluidCreateVO) ((FluidCreateVO) ((FluidCreateVO) ((FluidCreateVO) ((FluidCreateVO) ((FluidCreateVO) filaMsgDAO.create()
                    .set("ASSUNTO", email.getAssunto()))
                    .set("EMAIL", email.getEmail()))
                    .set("STATUS", "Pendente"))
                    .set("TIPOENVIO", "E"))
                    .set("MAXTENTENVIO", BigDecimal.valueOf(3L)))
                    .set("MENSAGEM", email.getMensagem().toCharArray()))
                    .set("CODCON", BigDecimal.valueOf(0L))).save();
        } catch (Exception e) {
            e.printStackTrace();
            throw new PortalExceptions("Não foi possível enviar o e-mail de redefinição de senha!");
        } finally {
            JapeSession.close(hnd);
        }
    }

    /**
     * Removes a single trailing slash: "a/" becomes "a" and "a//" becomes "a/". Null is returned
     * unchanged.
     */
    public static String tratarUrl(String url) {
        if (url != null && url.endsWith("/")) {
            url = org.apache.commons.lang.StringUtils.removeEnd(url, "/");
        }
        return url;
    }

    public static void atualizarFotoUsuario(BigDecimal codUsu, String foto) throws Exception {
        Map<String, Object> campos = new HashMap<>();
        // The photo arrives as Base64 and is stored as decoded bytes. A null or empty value clears
        // FOTO.
        campos.put("FOTO", StringUtils.isEmpty(foto) ? null : Base64.decode(foto));
        BancoUtils.atualizar("PecUsuario", codUsu, campos);
    }

    /**
     * Returns one Contato per row of Login_queBuscaParceiros.sql. On error it prints the exception
     * and returns the rows collected so far, possibly none, but never null.
     */
    public static ArrayList<Usuario.Contato> buscarParceiros(BigDecimal codUsu) {
        JdbcWrapper jdbc = null;
        NativeSql sql = null;

        ArrayList<Usuario.Contato> parceiros = new ArrayList<>();

        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            sql = new NativeSql(jdbc);
            sql.loadSql(PECLoginSPBean.class, "Login_queBuscaParceiros.sql");
            sql.setNamedParameter("CODUSU", codUsu);

            ResultSet rs = sql.executeQuery();

            while (rs.next()) {
                Usuario.Contato parceiro = new Usuario.Contato();
                parceiro.setCodParc(rs.getBigDecimal("CODPARC"));
                parceiro.setNomeParc(rs.getString("NOMEPARC"));
                parceiro.setRazaoSocial(rs.getString("RAZAOSOCIAL"));
                parceiro.setCnpj(rs.getString("CNPJ"));
                parceiro.setCodContato(rs.getBigDecimal("CODCTT"));
                parceiro.setNomeContato(rs.getString("NOMECONTATO"));

                parceiros.add(parceiro);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }

        return parceiros;
    }

    /**
     * Returns the stored last-used pair only while a PECCTT row still links this user to that
     * partner and contact; otherwise it returns null. Any exception, including one from a null
     * e-mail, is printed and also gives null.
     */
    private static Object[] findUltimoPerfilLogadoByEmail(String email) {
        JdbcWrapper jdbc = null;
        NativeSql sql = null;

        Usuario usuario = new Usuario();
        Roles roles = new Roles();
        ArrayList<Roles> rolesUsuario = new ArrayList<>();

        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            jdbc.openSession();
            sql = new NativeSql(jdbc);
            sql.appendSql("SELECT CODPARCLOG , CODCTTLOG  FROM PECUSU WHERE EMAIL = :EMAIL AND EXISTS (SELECT 1 FROM  PECCTT WHERE CODUSU = PECUSU.CODUSU AND CODPARC= PECUSU.CODPARCLOG AND CODCTT = PECUSU.CODCTTLOG  )");
            sql.setNamedParameter("EMAIL", email.trim());

            ResultSet rs = sql.executeQuery();

            if (rs.next()) {
                // Reads only the first matching row and returns it as {CODPARC, CODCTT}, the order
                // login and findUsuarioByEmail bind.
                return new Object[]{rs.getBigDecimal("CODPARCLOG"), rs.getBigDecimal("CODCTTLOG")};
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }
    }

}
