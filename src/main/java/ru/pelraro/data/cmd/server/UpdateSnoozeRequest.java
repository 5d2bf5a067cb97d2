/*
 * Fills SnoozeRequestCommand with the update path and the Tornado MPOP authorization, and inherits
 * the request's own behaviour. Params also serve as SnoozeSyncCommand.RollbackParams, exposing the
 * letter's id and the snooze date it had before.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.logic.cmd.reminder.SnoozeSyncCommand;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;
import ru.pelraro.network.ParamNames;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.serverapi.Timestamp;

/**
 * Snoozes a letter until a date, or moves its snooze: POST api/v1/messages/snoozes/update with id
 * (the letter) and date (the new snooze date).
 */
@ParamNames(names = {"api", "v1", "messages", "snoozes", "update"})
public class UpdateSnoozeRequest extends SnoozeRequestCommand<UpdateSnoozeRequest.Params> {

    public UpdateSnoozeRequest(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    public static class Params extends ServerCommandEmailParams implements SnoozeSyncCommand.RollbackParams {
        @Param(method = HttpMethod.POST, name = "id")
        private final String mailId;
        @Param(method = HttpMethod.POST, name = "date")
        private final String date;
        /**
         * Not sent; kept so a failed update can put the previous snooze date back.
         */
        private final long prevSnoozeDate;

        /**
         * Only mailId and date become request fields; prevSnoozeDate is kept as a plain long for
         * the rollback.
         */
        public Params(String login, Timestamp timestamp, String mailId, long date, long prevSnoozeDate) {
            super(login, timestamp);
            this.mailId = mailId;
            // Sent as decimal text, so 123456 becomes "123456".
            this.date = String.valueOf(date);
            this.prevSnoozeDate = prevSnoozeDate;
        }

        @Override
        public String getMailId() {
            return mailId;
        }

        @Override
        public long getPrevSnoozeDate() {
            return prevSnoozeDate;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            Params that = (Params) o;
            // All three fields take part, so two updates of one letter to the same date from
            // different previous dates are not equal; mailId is dereferenced, so it must not be
            // null.
            return mailId.equals(that.mailId) && date.equals(that.date) && prevSnoozeDate == that.prevSnoozeDate;
        }

        @Override
        public int hashCode() {
            int result = 31 * super.hashCode() + mailId.hashCode();
            result = 31 * result + date.hashCode();
            // Folds the long into an int by xoring its high and low halves, the same way
            // Long.hashCode does.
            return 31 * result + (int) (prevSnoozeDate ^ (prevSnoozeDate >>> 32));
        }
    }
}
