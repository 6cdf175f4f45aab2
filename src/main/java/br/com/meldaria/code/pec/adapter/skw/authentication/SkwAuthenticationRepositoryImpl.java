/*
 * Implements the three password operations of the authentication repository port. Each one
 * delegates to SkwAuthenticationHelper and then wraps the outcome in a response that carries a
 * fixed Portuguese message. Any exception from the helper, or from the input checks in
 * newPassword, propagates to the caller. A response object is only built once the helper has
 * returned.
 */
package br.com.meldaria.code.pec.adapter.skw.authentication;

import br.com.meldaria.code.pec.adapter.skw.authentication.helper.SkwAuthenticationHelper;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.modelcore.MGEModelException;

import io.codetec.pec.domain.entity.authentication.AuthenticationResponse;
import io.codetec.pec.domain.entity.authentication.ChangePassword;
import io.codetec.pec.domain.entity.authentication.NewPassword;
import io.codetec.pec.domain.entity.authentication.RecoverPassword;
import io.codetec.pec.domain.entity.shared.commons.SuccessMessage;
import io.codetec.pec.usecase.authentication.port.AuthenticationRepository;

import org.apache.log4j.Logger;

public class SkwAuthenticationRepositoryImpl extends AuthenticationRepository {

    private static final Logger LOGGER = new LogUtils(SkwAuthenticationRepositoryImpl.class).getLogger();

    public AuthenticationResponse recoverPassword(RecoverPassword recoverPassword) throws Exception {
        // The helper produces the URL. The response carries it along with the confirmation
        // message.
        String url = SkwAuthenticationHelper.passwordRecovery(recoverPassword);
        AuthenticationResponse authenticationResponse = new AuthenticationResponse();
        authenticationResponse.setUrl(url);
        authenticationResponse.setMessage("Email de redefinição de senha foi enviado com sucesso!");
        return authenticationResponse;
    }

    public SuccessMessage newPassword(NewPassword newPassword) throws Exception {
        // The key is checked before the password, so when both are null the caller is asked for
        // the key. Only null is rejected here; an empty string reaches the helper.
        if(newPassword.getKey() == null) throw new MGEModelException("Por favor Informe a chave!");
        if(newPassword.getPassword() == null) throw new MGEModelException("Por favor Informe a senha!");
        // Runs only after both checks pass; if it throws, no success message is created.
        SkwAuthenticationHelper.newPassword(newPassword);
        SuccessMessage successMessage = new SuccessMessage();
        successMessage.setMessage("Senha redefinida com sucesso!");
        return successMessage;
    }

    public SuccessMessage changePassword(ChangePassword changePassword) throws Exception {
        // The request is passed to the helper exactly as received, with no checks at this level.
        SkwAuthenticationHelper.changePassword(changePassword);
        SuccessMessage successMessage = new SuccessMessage();
        // Same message text that newPassword returns.
        successMessage.setMessage("Senha redefinida com sucesso!");
        return successMessage;
    }
}
