/*
 * Fails with the no-recipients message only when to, cc and bcc are all empty; one address in any
 * list passes.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import com.my.mail.R;

import ru.pelraro.registration.validator.UserDataValidator;

public class RecipientsValidator extends UserDataValidator<Recipients> {
    @Override
    public Result getValidationResult(Recipients recipients) {
        return recipients.getToList().isEmpty()
                && recipients.getCcList().isEmpty()
                && recipients.getBccList().isEmpty()
                ? new ResStrResult(R.string.no_recipients)
                : new OkResult();
    }
}
