/*
 * Applies a user's self-service edits to the database: name, contact email and phone, the
 * partner's budget contribution margin, and the password. The helper is built with user, partner
 * and contact ids, and every update here uses them as keys, so it only touches the rows of that
 * one identity. Failed checks raise PortalExceptions with user-facing text before the write they
 * guard. Passwords are verified against, and stored as, BCrypt hashes.
 */
package br.com.meldaria.code.pec.adapter.skw.mydata.helper;

import br.com.meldaria.code.pec.adapter.skw.authentication.model.SkwMyData;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.code.pec.utils.PortalExceptions;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.vo.DynamicVO;

import com.meldaria.util.StringUtils;

import io.codetec.pec.domain.entity.authentication.Budget;
import io.codetec.pec.domain.entity.mydata.MyDataChangePassword;
import io.codetec.pec.domain.entity.shared.commons.SuccessMessage;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.mindrot.jbcrypt.BCrypt;

public class SkwMyDataHelper {

    private BigDecimal idUser;
    private BigDecimal idPartner;
    private BigDecimal idContact;
    private SkwMyData myData;


    public SkwMyDataHelper(BigDecimal idUser, BigDecimal idPartner, BigDecimal idContact) {
        this.idUser = idUser;
        this.idPartner = idPartner;
        this.idContact = idContact;
        this.myData = new SkwMyData();
    }


    /**
     * Writes in a fixed order: contact row, then user name, then budget margin. A null contact
     * skips only the contact write, and a null budget skips only the margin.
     */
    public SuccessMessage updateMyData(SkwMyData myData) throws Exception {
        if (idUser == null) {
            throw new PortalExceptions("Informe um usuário ou contato para ser editado.");
        }

        if (StringUtils.isEmpty(myData.getName())) {
            throw new PortalExceptions("Informe o nome do usuário!");
        }


        if (myData.getContact() != null) {
            Map<String, Object> contactFields = new HashMap<>();
            contactFields.put("EMAIL", myData.getContact().getEmail());
            contactFields.put("TELEFONE", myData.getContact().getPhone());

            // The contact row is keyed by the pair of partner id and contact id, in that order.
            BancoUtils.atualizar("Contato", new Object[]{idPartner, idContact}, contactFields);
        }

        Map<String, Object> userFields = new HashMap<>();
        userFields.put("NOME", myData.getName());


        BancoUtils.atualizar("PecUsuario", new Object[]{idUser}, userFields);


        // Atualizar Orçamento tambem
        updateBudget(myData.getBudget());


        SuccessMessage successMessage = new SuccessMessage();
        successMessage.setMessage("Dados atualizados com sucesso!");

        return successMessage;
    }

    /**
     * Stores the budget's contribution margin in PECMARGEMORC on the Parceiro row of this helper's
     * partner; a null budget leaves it unchanged.
     */
    public void updateBudget(Budget budget) throws Exception {
        if (budget == null) {
            return;
        }
        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("PECMARGEMORC", budget.getContributionMargin());
        BancoUtils.atualizar("Parceiro", this.idPartner, fields);
    }

    /**
     * Checks run in order: current, new and confirmation passwords are present; new equals
     * confirmation after trimming; current matches the stored hash. Only after all of them pass is
     * the new hash written.
     */
    public void changePassword(MyDataChangePassword changePassword) throws Exception {
        if (changePassword == null || StringUtils.isEmpty(changePassword.getCurrentPassword())) {
            throw new PortalExceptions("Informe a senha atual!");
        }

        if (changePassword == null || StringUtils.isEmpty(changePassword.getNewPassword())) {
            throw new PortalExceptions("Informe a nova senha!");
        }

        if (StringUtils.isEmpty(changePassword.getConfirmationPassword())) {
            throw new PortalExceptions("Informe a confirmação!");
        }

        DynamicVO userVO = (DynamicVO) BancoUtils.findEntityVO("PecUsuario", this.idUser);

        // Both sides are trimmed before comparing, so a new password of " abc" and a confirmation
        // of "abc " both become "abc" and pass.
        if (changePassword.getNewPassword().trim().compareTo(changePassword.getConfirmationPassword().trim()) != 0) {
            throw new PortalExceptions("O confirmar senha dever ser igual a senha!");
        }

        String passowrdEncrypt = userVO.asString("SENHA");

        // SENHA holds a BCrypt hash, and the trimmed current password is checked against it.
        if (!BCrypt.checkpw(changePassword.getCurrentPassword().trim(), passowrdEncrypt)) {
            throw new PortalExceptions("Senha atual inválida!");
        }

        Map<String, Object> userFields = new HashMap<>();
        // A fresh salt on each call means the same password yields a different hash each time; the
        // trimmed new password is what gets hashed.
        userFields.put("SENHA", BCrypt.hashpw(changePassword.getNewPassword().trim(), BCrypt.gensalt()));
        // This session property is set to N before the row update runs.
        JapeSession.putProperty("TROCASENHASNKW", "N");

        BancoUtils.atualizar("PecUsuario", new Object[]{this.idUser}, userFields);
    }
}
