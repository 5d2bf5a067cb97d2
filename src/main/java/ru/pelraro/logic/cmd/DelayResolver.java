/*
 * Maps each kind of delayed action to its delay source: the user's action-delay setting for
 * DEFAULT and the configuration's smart-reply choice delay for SMART_REPLY_CHOICE.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;

public enum DelayResolver {
    DEFAULT {
        @Override
        public long resolve(Context context) {
            return BaseSettingsActivity.getActionDelay(context);
        }
    },
    SMART_REPLY_CHOICE {
        @Override
        public long resolve(Context context) {
            return ConfigurationProvider.getProvider(context).getConfiguration().getNotificationSmartReplies().getChoiceDelay();
        }
    };

    public abstract long resolve(Context context);
}
