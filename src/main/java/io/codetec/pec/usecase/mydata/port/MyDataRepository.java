package io.codetec.pec.usecase.mydata.port;

import io.codetec.pec.domain.entity.mydata.MyDataChangePassword;
import io.codetec.pec.domain.entity.shared.commons.SuccessMessage;

/**
 * Port that updates the logged user's photo and password.
 */
public abstract class MyDataRepository {

    /**
     * The image arrives as a String, not as an Attachment as in SaveFinancial.
     */
    public abstract SuccessMessage updateImage(String file) throws Exception;

    public abstract SuccessMessage changePassword(MyDataChangePassword changePassword) throws Exception;
}
