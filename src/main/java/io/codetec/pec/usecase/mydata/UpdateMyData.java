/*
 * Updates the logged user's photo and password by delegating each request to MyDataRepository.
 */
package io.codetec.pec.usecase.mydata;

import io.codetec.pec.domain.entity.mydata.MyDataChangePassword;
import io.codetec.pec.domain.entity.shared.commons.SuccessMessage;
import io.codetec.pec.usecase.mydata.port.MyDataRepository;

/**
 * Updates the logged user's photo and password.
 */
public class UpdateMyData {

    private final MyDataRepository repository;

    public UpdateMyData(MyDataRepository repository) {
        this.repository = repository;
    }

    /**
     * The image arrives as a String and is passed on without decoding or checks.
     */
    public SuccessMessage updateImage(String file) throws Exception {
        return repository.updateImage(file);
    }

    /**
     * Uses MyDataChangePassword, a separate type from the ChangePassword taken by
     * SaveAuthentication.
     */
    public SuccessMessage changePassword(MyDataChangePassword changePassword) throws Exception {
        return repository.changePassword(changePassword);
    }
}
