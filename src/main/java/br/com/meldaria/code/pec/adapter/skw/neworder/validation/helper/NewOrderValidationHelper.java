/*
 * Screens shopping-cart validations before a new order is sent. The first BLOCKED, ERROR or
 * INVALID_TIME entry that has a message aborts with an MGEModelException carrying that message.
 * WARNING entries are collected and returned to the caller.
 */
package br.com.meldaria.code.pec.adapter.skw.neworder.validation.helper;

import br.com.meldaria.modelcore.MGEModelException;

import io.codetec.pec.domain.entity.neworder.CalculateShoppingCartValidation;
import io.codetec.pec.domain.entity.neworder.enums.CalculateShoppingCartValidationEnum;

import java.util.ArrayList;
import java.util.List;

public class NewOrderValidationHelper {

    /**
     * Null entries and entries without a message are skipped, whatever their type. Because the
     * first blocking entry throws, any warnings gathered before it are discarded. Empty input
     * returns an empty list.
     */
    public static List<CalculateShoppingCartValidation> validateSendNewOrder(List<CalculateShoppingCartValidation> validations) throws Exception {
        List<CalculateShoppingCartValidation> warningMessages = new ArrayList<>();

        for(CalculateShoppingCartValidation validation : validations ){
            if(validation != null && validation.getMessage() != null){
                if(validationThrowsException(validation)){
                    throw new MGEModelException(validation.getMessage());
                }

                if(validation.getValidation() == CalculateShoppingCartValidationEnum.WARNING){
                    warningMessages.add(validation);
                }
            }
        }

        return warningMessages;
    }

    private static boolean validationThrowsException(CalculateShoppingCartValidation validation){
        boolean response;

        // Any value other than the three listed, including WARNING, does not throw.
        switch (validation.getValidation()){
            case BLOCKED:
                response = true;
                break;
            case ERROR:
                response = true;
                break;
            case INVALID_TIME:
                response = true;
                break;
            default:
                response = false;
                break;
        }

        return response;
    }

}
