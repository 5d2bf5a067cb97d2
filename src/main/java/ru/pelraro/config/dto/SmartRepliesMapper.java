/*
 * Builds Configuration.NotificationSmartReplies from the smart-replies flags by passing the fields
 * as constructor arguments.
 */
package ru.pelraro.config.dto;

import ru.pelraro.config.Configuration;
import ru.pelraro.mailapp.AppConfigSource.FeatureFlags;

public class SmartRepliesMapper {
    public Configuration.NotificationSmartReplies toSmartReplies(FeatureFlags.NotificationSmartRepliesConfig smartRepliesConfig) {
        // ActionType.forName turns the action-on-select string into an ActionType; the remaining
        // arguments must keep this order: enabled, mark-read, retry limit, retry delay and send
        // delay.
        return new Configuration.NotificationSmartReplies(Configuration.NotificationSmartReplies.ActionType.forName(smartRepliesConfig.getActionOnSelect()),
                smartRepliesConfig.getEnabled(),
                smartRepliesConfig.getMarkReadEnabled(),
                smartRepliesConfig.getRetriesAmountLimit(),
                smartRepliesConfig.getRetryDelay(),
                smartRepliesConfig.getSendDelay());
    }
}
