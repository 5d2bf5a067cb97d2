/*
 * Checks a scheduled send time in epoch milliseconds against the current time plus a minimum delay
 * read from the default shared preferences.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.my.mail.R;

import java.util.Date;

import ru.pelraro.registration.validator.UserDataValidator;

public class SendDateValidator extends UserDataValidator<Long> {
    private Context mContext;

    public SendDateValidator(Context context) {
        mContext = context;
    }

    private long getMinScheduleDelay(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // 540000 ms, nine minutes, when the preference is absent.
        return prefs.getLong("min_schedule_send_delay", 540000L);
    }

    @Override
    public Result getValidationResult(Long sendDate) {
        long minDate = new Date().getTime() + getMinScheduleDelay(mContext);
        // A negative date throws instead of failing validation.
        if (sendDate < 0)
            throw new IllegalArgumentException("sendDate must be >=0 if schedule send enabled, sendDate = " + sendDate);

        // With the default delay, a date eight minutes ahead fails and one ten minutes ahead
        // passes; exactly now plus the delay passes.
        return sendDate < minDate
                ? new ResStrResult(R.string.send_date_incorrect)
                : new OkResult();
    }
}
