/*
 * Passes when a network connection is available and otherwise returns the no-internet message
 * resource; the Void argument is ignored.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.content.Context;

import com.my.mail.R;

import ru.pelraro.registration.validator.UserDataValidator;
import ru.pelraro.utils.NetworkUtils;

public class InternetConnectionValidator extends UserDataValidator<Void> {

    private static final long serialVersionUID = 4412187425005945218L;

    /**
     * transient keeps the Context out of Java serialization, so a deserialized instance has a null
     * context.
     */
    private final transient Context context;

    public InternetConnectionValidator(Context context) {
        this.context = context;
    }

    @Override
    public Result getValidationResult(Void filename) {
        return NetworkUtils.isNetworkAvailable(context)
                ? new OkResult()
                : new ResStrResult(R.string.mapp_restore_inet);
    }
}
