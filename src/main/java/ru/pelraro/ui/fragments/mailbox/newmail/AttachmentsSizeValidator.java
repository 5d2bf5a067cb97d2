/*
 * Checks a total attachment size in bytes against a cap of 25 * 1024 * 1024 = 26,214,400 bytes. A
 * negative total throws, a total above the cap yields the too-big string result, and any other
 * total is accepted, including one exactly at the cap.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import com.my.mail.R;

import ru.pelraro.registration.validator.UserDataValidator;

public class AttachmentsSizeValidator extends UserDataValidator<Long> {
    public static final long MAX_ATTACHMENTS_SIZE = 25 * 1024 * 1024; // 25 mb
    @Override
    public Result getValidationResult(Long attachmentsFullSize) {
        // A null argument fails at unboxing with a NullPointerException before this check.
        if (attachmentsFullSize < 0) {
            throw new IllegalArgumentException("attachmentsFullSize must be >=0, attachmentsFullSize = " + attachmentsFullSize);
        }
        if (attachmentsFullSize > MAX_ATTACHMENTS_SIZE) {
            return createTooBigResult();
        }
        return new OkResult();
    }

    private ResStrResult createTooBigResult() {
        return new ResStrResult(R.string.attachments_too_big);
    }
}
