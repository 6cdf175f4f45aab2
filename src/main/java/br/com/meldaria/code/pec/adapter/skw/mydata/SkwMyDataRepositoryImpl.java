/*
 * Serves the current user's own profile. updateImage stores or clears the photo on a PecUsuario
 * row, and changePassword takes the user, partner and contact ids from the current PecAuth and
 * hands validation and storage to SkwMyDataHelper. Both return a SuccessMessage whose text is
 * chosen here.
 */
package br.com.meldaria.code.pec.adapter.skw.mydata;

import br.com.meldaria.code.pec.adapter.skw.mydata.helper.SkwMyDataHelper;
import br.com.meldaria.code.pec.authentication.PecAuth;
import br.com.meldaria.code.pec.utils.BancoUtils;
import br.com.meldaria.code.pec.utils.LogUtils;
import br.com.meldaria.jape.core.JapeSession;

import com.meldaria.util.StringUtils;

import io.codetec.pec.domain.entity.mydata.MyDataChangePassword;
import io.codetec.pec.domain.entity.shared.commons.SuccessMessage;
import io.codetec.pec.usecase.mydata.port.MyDataRepository;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import meldaria.crypt.Base64;

public class SkwMyDataRepositoryImpl extends MyDataRepository {

    private static final Logger LOGGER = new LogUtils(SkwMyDataRepositoryImpl.class).getLogger();


    @Override
    public SuccessMessage updateImage(String file) throws Exception {
        // The target user comes from this session property, not from PecAuth as in changePassword.
        BigDecimal idUser = JapeSession.getPropertyAsBigDecimal("br.com.meldaria.code.pec.mydata.updateimage.iduser");
        Map<String, Object> fields = new HashMap<String, Object>();
        // An empty or null file writes null to FOTO, which clears the photo; otherwise the Base64
        // text is decoded to bytes before it is stored.
        fields.put("FOTO", StringUtils.isEmpty(file) ? null : Base64.decode(file));
        BancoUtils.atualizar("PecUsuario", idUser, fields);

        SuccessMessage successMessage = new SuccessMessage();

        // This repeats the emptiness check used for FOTO, so a cleared photo reports removal and a
        // stored one reports an update.
        if (StringUtils.isEmpty(file)) {
            successMessage.setMessage("Foto removida com sucesso!");
        } else {
            successMessage.setMessage("Foto atualizada com sucesso!");
        }

        return successMessage;

    }

    @Override
    public SuccessMessage changePassword(MyDataChangePassword changePassword) throws Exception {
        BigDecimal idUser = PecAuth.getCurrent().getIdUser();
        BigDecimal idPartner = PecAuth.getCurrent().getIdPartner();
        BigDecimal idContact = PecAuth.getCurrent().getIdContact();
        // Any validation failure in the helper throws out of this method before the success
        // message is built.
        SkwMyDataHelper myDataHelper = new SkwMyDataHelper(idUser, idPartner, idContact);

        myDataHelper.changePassword(changePassword);

        SuccessMessage successMessage = new SuccessMessage();
        successMessage.setMessage("Senha alterada com sucesso!");

        return successMessage;
    }

}
