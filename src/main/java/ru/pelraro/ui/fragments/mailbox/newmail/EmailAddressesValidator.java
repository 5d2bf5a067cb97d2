/*
 * Validates the addresses of a letter before it is sent. To, cc and bcc are joined into one list
 * in that order, each address is checked with the email validator, and the first rejected one
 * becomes an error result. That result's message puts the rejected address into a string resource,
 * so the user sees which recipient failed.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.content.Context;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.registration.validator.UserDataValidator;
import ru.pelraro.utils.address.AddressToken;

/**
 * Fails on the first to, cc or bcc address that is not a well-formed email address; empty lists
 * pass (RecipientsValidator checks for them).
 */
public class EmailAddressesValidator extends UserDataValidator<Recipients> {

    @Override
    public Result getValidationResult(Recipients recipients) {
        // A new list is built so that adding the cc and bcc tokens never changes the list returned
        // for the To recipients.
        List<AddressToken> all = new ArrayList<>(recipients.getToList());
        all.addAll(recipients.getCcList());
        all.addAll(recipients.getBccList());
        // The order decides which address is reported: with a bad To address and a bad cc address,
        // only the To address is named.
        for (AddressToken token : all) {
            if (!Authenticator.EmailValidator.isValid(token.getAddress())) {
                return new InvalidAddressResult(token.getAddress());
            }
        }
        return new OkResult();
    }

    /**
     * An error result that always reports an error and keeps the rejected address only so the
     * message can show it.
     */
    private static class InvalidAddressResult extends Result {

        private final String address;

        private InvalidAddressResult(String address) {
            this.address = address;
        }

        @Override
        public boolean isError() {
            return true;
        }

        @Override
        public String getErrorMessage(Context context) {
            return context.getString(R.string.invalid_recipient, address);
        }
    }
}
