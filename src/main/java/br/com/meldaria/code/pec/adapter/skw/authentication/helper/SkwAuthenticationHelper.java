/*
 * Handles portal user authentication: it looks up a user's login data by email and an optional
 * partner/contact profile, records the last profile used, and runs a password recovery flow and an
 * authenticated password change. In recovery, passwordRecovery checks the email, inserts a
 * PecRecuperacao row and builds a key from that row's code, the user code, the request time and a
 * random part. It Base64-encodes the key, stores it on the row and queues an email whose link
 * carries it. newPassword later decodes the key, checks it against the stored row and its age,
 * marks it used and writes the password. Each database helper opens and closes its own
 * JapeSession, and the only shared state is the SecureRandom.
 */
package br.com.meldaria.code.pec.adapter.skw.authentication.helper;

import br.com.meldaria.code.pec.adapter.skw.authentication.model.EmailTemplate;
import br.com.meldaria.code.pec.adapter.skw.authentication.model.SkwMyData;
import br.com.meldaria.code.pec.adapter.skw.layout.helper.LayoutHelper;
import br.com.meldaria.code.pec.adapter.skw.layout.model.SkwLayout;
import br.com.meldaria.code.pec.helper.CadastroUsuarioPortalHelper;
import br.com.meldaria.code.pec.helper.PreferenciasSistemaHelper;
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
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.JdbcUtils;
import com.meldaria.util.TimeUtils;

import io.codetec.pec.domain.entity.authentication.ChangePassword;
import io.codetec.pec.domain.entity.authentication.NewPassword;
import io.codetec.pec.domain.entity.authentication.RecoverPassword;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.mindrot.jbcrypt.BCrypt;

import meldaria.crypt.Base64;

public class SkwAuthenticationHelper {

    /**
     * Shared by all calls; it supplies the 130-bit random tail of every recovery key.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Efetua o Login */
    public static SkwMyData login(String email, BigDecimal partnerId, BigDecimal contactId) {
        JdbcWrapper jdbc = null;
        NativeSql sql = null;

        /**
         * Usa o parceiro/contato informados ou, na ausência deles, o último perfil
         * logado pelo usuário com este email.
         */
        Object[] codsLoggedIn = partnerId != null && contactId != null ?
                new Object[] { partnerId,  contactId }
                : findLastProfileLoggedInByEmail(email);

        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            jdbc.openSession();

            /** Executa a query de login, filtrando pelo perfil quando houver */
            sql = new NativeSql(jdbc, SkwAuthenticationHelper.class, "SkwAuthenticationHelper_queLogin.sql");
            sql.setNamedParameter("EMAIL", email.trim());

            // The profile parameters are bound only when a pair is available;
            // findLastProfileLoggedInByEmail returns null when no usable stored profile exists,
            // and then only EMAIL is bound.
            if (codsLoggedIn != null && codsLoggedIn.length == 2) {
                BancoUtils.insertNamedParameter(sql, "CODPARC", codsLoggedIn[0]);
                BancoUtils.insertNamedParameter(sql, "CODCTT", codsLoggedIn[1]);
            }

            ResultSet rs = sql.executeQuery();
            // Only the first row is used. Returning here skips closeResultSet below, but the
            // finally block still releases the statement and closes the session.
            if (rs.next()) {
                return new SkwMyData(rs);
            }

            JdbcUtils.closeResultSet(rs);
        } catch (Exception e) {
            // Any failure, including a database error, is only printed, and control falls through
            // to the same "not found" exception as an empty result.
            e.printStackTrace();
        } finally {
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }

        throw new PortalExceptions("Usuário não encontrado!");
    }

    /**
     * Stores the chosen partner and contact as CODPARCLOG/CODCTTLOG on the user row; login reads
     * these back through findLastProfileLoggedInByEmail when called without a profile. Errors are
     * printed and not rethrown.
     */
    public static void updateLastContactLogin(
            BigDecimal userId, BigDecimal partnerId, BigDecimal contactId) throws Exception {

        Map<String, Object> fields = new HashMap<>();
        fields.put("CODCTTLOG", contactId);
        fields.put("CODPARCLOG", partnerId);
        try {
            BancoUtils.atualizar("PecUsuario", userId, fields);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the Base64 key, or null when no user row or no recovery row is produced. Every other
     * exception, including the MGEModelException from checkRecoveryEmail, is caught and replaced
     * by one generic recovery error.
     */
    public static String passwordRecovery(RecoverPassword recoverPassword) throws Exception {
        JapeSession.SessionHandle hnd = null;
        String strBase64 = null;
        // The pattern puts colons into the time part of the key. This is harmless because
        // newPassword reads only the first two fields after splitting on ":". For example, CODREC
        // 15 and CODUSU 7 split into 15, 7, a date-and-hour piece, minutes, seconds and the random
        // part.
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

        try {
            hnd = JapeSession.open();

            /** Verifica primeiro se o email passado existe na tabela de usuário do Portal do Cliente */
            checkRecoveryEmail(recoverPassword.getEmail());

            /** Busca usuário pelo email */
            DynamicVO userVO = findUser(recoverPassword.getEmail());
            // findUser returns null for a null email or when no PecUsuario row has this email.
            // This is a separate lookup from the check made by checkRecoveryEmail.
            if (userVO == null) return null; /** Usuário não Encontrado */

            /** Inseri a solicitação de recuperação de senha */
            DynamicVO recoveryVO = insertRecovery(userVO.asBigDecimal("CODUSU"));
            if (recoveryVO == null) return null;  /** Erro ao solicitar recuperação de senha*/

            // All three values come from the row just saved, so the key always names an existing
            // recovery request.
            BigDecimal codRec = recoveryVO.asBigDecimal("CODREC");
            BigDecimal usuCod = recoveryVO.asBigDecimal("CODUSU");
            Timestamp dhSolict = recoveryVO.asTimestamp("DHSOLICT");

            dateFormat.format(dhSolict);

            /** Concatena variaveis pra criar chave */
            String urlStr = codRec.toString() + ":" + usuCod.toString() + ":" + dateFormat.format(dhSolict).toString()
                    + ":" + new BigInteger(130, RANDOM).toString(32);

            /** converte pra base 64 */
            byte[] url = urlStr.getBytes();
            // new BigInteger(130, RANDOM) is uniform below 2^130, so toString(32) gives at most 26
            // base-32 digits, or fewer when the leading bits are zero. The key text holds only
            // ASCII characters, so encoding it with the default charset here matches the UTF-8
            // decoding done in newPassword.
            strBase64 = Base64.encodeBytes(url);

            /** Registra a chave gerada na solicitação de recuperação */
            JapeWrapper recoveryDAO = JapeFactory.dao("PecRecuperacao");
            ((FluidUpdateVO) recoveryDAO.prepareToUpdateByPK(codRec).set("CHAVE", strBase64)).update();

            // The email is queued only after CHAVE is saved, so the link it carries matches a
            // stored request.
            sendResetPasswordEmail(recoverPassword.getCompanyId(), strBase64, recoverPassword.getEmail(), userVO.asString("NOME"));

        } catch (Exception e) {
            e.printStackTrace();
            throw new MGEModelException("Erro ao enviar o email de recuperação de senha.");
        } finally {
            JapeSession.close(hnd);
        }

        return strBase64;
    }

    /**
     * Order matters: the key is decoded, rejected if already used, matched to its pending request,
     * checked for age, marked used, and only then is the password written. A malformed key raises
     * a decoding or number-format exception that propagates, because this method has no catch.
     */
    public static void newPassword(NewPassword newPassword) throws Exception {
        JapeSession.SessionHandle hnd = null;

        try {
            hnd = JapeSession.open();

            byte[] decodeBase = Base64.decode(newPassword.getKey());
            String[] decodeValue = new String(decodeBase, "UTF-8").split(":"); // chave no formato CODREC:CODUSU:DHSOLICT:ALEATORIO
            // Index 1 is the user code and index 0 the recovery code; the remaining fields only
            // have to match through the stored CHAVE.
            BigDecimal idUser = new BigDecimal(decodeValue[1]); // pega somente o usuario
            BigDecimal codRec = new BigDecimal(decodeValue[0]); // pega o código da recuperação

            /** Verifica se a key já foi utilizada */
            if (keyUsed(newPassword.getKey())) {
                // keyUsed looks for any row with this CHAVE whose DHUTILIZACAO is set, so a link
                // that has already been submitted is rejected before the pending-row lookup.
                throw new PortalExceptions("Link já utilizado");
            }

            /** Verifica se a key corresponde à solicitação registrada */
            DynamicVO recoveryVO = JapeFactory.dao("PecRecuperacao").findOne(
                    "CODREC = ? AND CODUSU = ? AND CHAVE = ? AND DHUTILIZACAO IS NULL", codRec, idUser, newPassword.getKey());
            // The lookup requires the recovery code, user and full key to agree with one unused
            // row, so editing either code inside the key fails here.
            if (recoveryVO == null) {
                throw new PortalExceptions("Link inválido");
            }
            // A link is valid for one day from its request.
            if (recoveryVO.asTimestamp("DHSOLICT").getTime() + TimeUnit.DAYS.toMillis(1) < System.currentTimeMillis()) {
                // Expiry is strict: a request made at 10:00 is accepted up to exactly 10:00 the
                // next day, and a millisecond later it is reported expired.
                throw new PortalExceptions("Link expirado");
            }

            /** Add data de utilização da key */
            insertKey(codRec, newPassword.getKey());

            // The key is already marked used at this point, so resubmitting the same link fails in
            // keyUsed even if this update is skipped because the password is null.
            if (idUser != null && newPassword.getPassword() != null) {
                // Set to N here and to S in changePassword, so the session marks which path
                // performs the SENHA update.
                JapeSession.putProperty("TROCASENHASNKW", "N");
                JapeWrapper passwordDAO = JapeFactory.dao("PecUsuario");
                ((FluidUpdateVO) passwordDAO.prepareToUpdateByPK(idUser).set("SENHA", newPassword.getPassword())).update();
            }
        } finally {
            JapeSession.close(hnd);
        }

    }

    /**
     * Checks run in order: request present, user found, both passwords given, current password
     * verified, and new password different. Only then are SENHA and DTEXPSENHA written together.
     */
    public static void changePassword(ChangePassword changePassword) throws Exception {
        JapeSession.SessionHandle hnd = null;

        try {
            hnd = JapeSession.open();

            if (changePassword == null) {
                throw new PortalExceptions("Por favor informe os dados para troca de senha!");
            }

            DynamicVO userVO = findUser(changePassword.getEmail());
            if (userVO == null) {
                throw new PortalExceptions("Usuário não encontrado!");
            }

            if (changePassword.getCurrentPassword() == null) {
                throw new PortalExceptions("Por favor informe a senha atual!");
            }

            if (changePassword.getNewPassword() == null) {
                throw new PortalExceptions("Por favor informe a nova senha!");
            }

            String currentPassword = userVO.asString("SENHA");

            // VALIDA SENHA
            try {
                // checkpw throws when the stored value is null or not a BCrypt hash. The catch
                // maps that failure, and the mismatch thrown just above, to the same "Senha
                // inválida" message.
                if (!BCrypt.checkpw(changePassword.getCurrentPassword(), currentPassword)) {
                    throw new PortalExceptions("Senha inválida");
                }
            } catch (Exception e) {
                throw new PortalExceptions("Senha inválida");
            }

            // VALIDA SE A NOVA SENHA É IGUAL A ANTERIOR
            if (changePassword.getNewPassword().trim().toUpperCase().compareTo(changePassword.getCurrentPassword().trim().toUpperCase()) == 0) {
                // The comparison trims and ignores case, so "Abc1 " as the new password counts as
                // equal to a current "abc1".
                throw new PortalExceptions("A nova senha deve ser diferente da atual!");
            }

            // DIASEXPSENHA counts days from now; for example 90 sets expiry 90 days ahead. A null
            // value leaves DTEXPSENHA null.
            Timestamp newPasswordExpirationDate = userVO.asBigDecimal("DIASEXPSENHA") != null ? TimeUtils.dataAddDay(TimeUtils.getNow(), userVO.asInt("DIASEXPSENHA")) : null;

            JapeSession.putProperty("TROCASENHASNKW", "S"); // PARAMETRO DE CONTROLE
            JapeWrapper passwordDAO = JapeFactory.dao("PecUsuario");
            ((FluidUpdateVO) ((FluidUpdateVO) passwordDAO.prepareToUpdateByPK(userVO.asBigDecimal("CODUSU")).set("SENHA", changePassword.getNewPassword()))
                    .set("DTEXPSENHA", newPasswordExpirationDate)).update();

        } finally {
            JapeSession.close(hnd);
        }
    }


    /**
     * Verifica url para retirar a "/" no final, caso seja necessário
     *
     * @param url
     * @return url
     * */
    public static String treatUrl(String url) {
        // Only one trailing slash is removed, so a value ending in two slashes keeps one. A null
        // value is returned as is.
        if (url != null && url.endsWith("/")) {
            url = StringUtils.removeEnd(url, "/");
        }
        return url;
    }

    /**
     * Builds the email from a text template and queues it as a row in MSDFilaMensagem rather than
     * sending it directly. The user's address passed as emailSender becomes the recipient EMAIL.
     */
    private static void sendResetPasswordEmail(BigDecimal companyId, String key, String emailSender, String userName) throws Exception {
        JapeSession.SessionHandle hnd = null;
        EmailTemplate email = new EmailTemplate();
        String msgEmail = null;
        String templ = SendEmailHelper.getStringBufferSQLFromResource(SendEmailHelper.class,"pec-forgot-my-password.txt").toString();

        /** Busca layout do PEC Web configurado */
        SkwLayout layoutDefined = LayoutHelper.findLayout(companyId);
        // In multi-company mode the web and API URLs come from the company's layout; otherwise
        // they come from the system preferences.
        Boolean isMultiCompany = PreferenciasSistemaHelper.isMultiEmpresa();
        String urlPecWeb = isMultiCompany ? treatUrl(layoutDefined.getUrlWeb()) : treatUrl(PreferenciasSistemaHelper.getUrlWeb());
        String urlPecApi = isMultiCompany ? treatUrl(layoutDefined.getUrlApi()) : treatUrl(PreferenciasSistemaHelper.getUrlApi());
        String urlLogo = urlPecApi + "/config/logo";

        // Logo priority: a non-empty layout logo URL wins. Otherwise, when the layout has no logo
        // image, a fixed image is used. In every remaining case the API's /config/logo endpoint is
        // kept.
        if (layoutDefined != null && com.meldaria.util.StringUtils.getEmptyAsNull(layoutDefined.getLogoUrl()) != null) {
            urlLogo = layoutDefined.getLogoUrl();
        } else if (layoutDefined != null && layoutDefined.getLogoImage() == null) {
            urlLogo = "https://portal-images.example/home.png";
        }

        // The link is the web URL plus "/nova-senha?key=" and the key, which is the value
        // newPassword later decodes.
        msgEmail = templ.replace("{{link_recuperar_senha}}", urlPecWeb + "/nova-senha?key=" + key)
                        .replace("{{logo_pec}}", urlLogo)
                        .replace("{{usuario_recuperacao}}", userName)
                        .replace("{{cor_primaria}}", "#"+ layoutDefined.getColor());

        email.setEmail(emailSender);
        email.setSubject("Redefinir senha Portal Cliente");
        email.setMessage(msgEmail);

        try {
            hnd = JapeSession.open();

            // The row is queued with status Pendente, delivery type E, at most 3 send attempts,
            // and the message stored as a character array.
            JapeWrapper filaMsgDAO = JapeFactory.dao("MSDFilaMensagem");
            ((FluidCreateVO) ((FluidCreateVO) ((FluidCreateVO) ((FluidCreateVO) ((FluidCreateVO) ((FluidCreateVO) ((FluidCreateVO) filaMsgDAO.create().set("ASSUNTO", email.getSubject()))
                    .set("EMAIL", email.getEmail()))
                    .set("STATUS", "Pendente"))
                    .set("TIPOENVIO", "E"))
                    .set("MAXTENTENVIO", BigDecimal.valueOf(3)))
                    .set("MENSAGEM", email.getMessage().toCharArray()))
                    .set("CODCON", BigDecimal.valueOf(0))).save();
        } catch (Exception e) {
            e.printStackTrace();
            throw new MGEModelException("Não foi possível enviar o e-mail de redefinição de senha!");
        } finally {
            JapeSession.close(hnd);
        }
    }


    /**
     * Returns {CODPARCLOG, CODCTTLOG} only when that stored profile still exists in PECCTT for the
     * same user. It returns null when no row matches or when any exception is printed.
     */
    private static Object[] findLastProfileLoggedInByEmail(String email){
        JdbcWrapper jdbc = null;
        NativeSql sql = null;

        try {
            EntityFacade dwfEntityFacade = EntityFacadeFactory.getDWFFacade();
            jdbc = dwfEntityFacade.getJdbcWrapper();
            jdbc.openSession();

            sql = new NativeSql(jdbc);
            sql.appendSql(
                      "SELECT CODPARCLOG , CODCTTLOG " +
                            " FROM PECUSU " +
                            "WHERE EMAIL = :EMAIL " +
                            "AND EXISTS (SELECT 1 FROM "+
                                        " PECCTT "+
                                            "WHERE CODUSU = PECUSU.CODUSU "+
                                            "AND CODPARC= PECUSU.CODPARCLOG "+
                                            "AND CODCTT = PECUSU.CODCTTLOG "+
                                        " ) "
            );
            sql.setNamedParameter("EMAIL", email.trim());

            ResultSet rs = sql.executeQuery();

            // With no matching row the caller gets null, and login then runs its query filtered by
            // email only.
            if (! rs.next()){
                return null;
            }

            return new Object[]{ rs.getBigDecimal("CODPARCLOG"), rs.getBigDecimal("CODCTTLOG")};
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            NativeSql.releaseResources(sql);
            JdbcWrapper.closeSession(jdbc);
        }

        return null;
    }

    private static void checkRecoveryEmail(String email) throws Exception {
        // Throws when CadastroUsuarioPortalHelper reports the email as unregistered;
        // passwordRecovery replaces this with its generic error.
        if(! CadastroUsuarioPortalHelper.verificaEmail(email) ){
            throw new MGEModelException("Email não possui cadastrado");
        }
    }

    private static DynamicVO findUser(String email) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            if (email == null) {
                return null;
            }
            JapeWrapper logDAO = JapeFactory.dao("PecUsuario");
            // The email is trimmed, as in login, so surrounding spaces in the request do not
            // prevent a match.
            DynamicVO user = logDAO.findOne("EMAIL = ?", email.trim());
            return user;

        } finally {
            JapeSession.close(hnd);
        }

    }

    /**
     * Creates the request row stamped with the current time in DHSOLICT, which newPassword
     * measures the one-day limit from. The returned VO is the saved row, from which
     * passwordRecovery reads the generated CODREC. It returns null when userId is null.
     */
    private static DynamicVO insertRecovery(BigDecimal userId) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            Timestamp todayDate = new Timestamp(System.currentTimeMillis());

            if (userId == null) {
                return null;
            }
            JapeWrapper logDAO = JapeFactory.dao("PecRecuperacao");
            DynamicVO userRecoveryVO = ((FluidCreateVO) ((FluidCreateVO) logDAO.create().set("CODUSU", userId)).set("DHSOLICT", todayDate)).save();
            return userRecoveryVO;

        } finally {
            JapeSession.close(hnd);
        }

    }

    private static Boolean keyUsed(String key) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            if (key != null) {
                JapeWrapper logDAO = JapeFactory.dao("PecRecuperacao");
                // Any row with the same CHAVE and a set DHUTILIZACAO counts as used; a null key is
                // reported as unused.
                DynamicVO registry = logDAO.findOne("CHAVE = ? AND DHUTILIZACAO IS NOT NULL", key);
                if (registry != null) {
                    return true; // JÁ FOI USADO 
                }
            }
            return false; // NÃO FOI USADO

        } finally {
            JapeSession.close(hnd);
        }

    }

    /**
     * Stamps DHUTILIZACAO with the current time and rewrites CHAVE with the submitted key, which
     * already equals the stored one. It returns false only for a null codRec, and newPassword
     * ignores the result.
     */
    private static Boolean insertKey(BigDecimal codRec, String key) throws Exception {
        JapeSession.SessionHandle hnd = null;
        try {
            hnd = JapeSession.open();
            Timestamp todayDate = new Timestamp(System.currentTimeMillis());
            if (codRec != null) {
                JapeWrapper passwordDAO = JapeFactory.dao("PecRecuperacao");
                ((FluidUpdateVO) ((FluidUpdateVO) passwordDAO.prepareToUpdateByPK(codRec).set("DHUTILIZACAO", todayDate)).set("CHAVE", key)).update();
                return true;
            } else {
                return false;
            }

        } finally {
            JapeSession.close(hnd);
        }

    }

}
