/*
 * Reads the placement id and the pub-native id through Distributors, using the Context passed as
 * the params, saves both and logs them at debug level. It runs on the "FILE_IO" executor and
 * returns an empty MailCommandResult.
 */
package ru.pelraro.data.cmd.fs;

import android.content.Context;
import android.support.annotation.NonNull;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.MailCommandResult;
import ru.pelraro.util.analytics.Distributors;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "GetAppsFlyerParamsCommand", logLevel = Level.D)
public class GetAppsFlyerParamsCmd extends Command {

    private static final Log LOG = Log.getLog(GetAppsFlyerParamsCmd.class);

    public GetAppsFlyerParamsCmd(Context context) {
        super(context);
    }

    @Override
    protected Object onExecute(CommandContext cxt) {
        return sendDistributorIds(cxt);
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext cxt) {
        return cxt.getExecutor("FILE_IO");
    }

    protected MailCommandResult sendDistributorIds(CommandContext cxt) {
        // The command's params are the Context given to the constructor.
        final String placementId = Distributors.getPlacementId((Context) getParams());
        final String pubNativeId = Distributors.getPubNativeId((Context) getParams());

        Distributors.savePlacementId(placementId);
        Distributors.savePubNativeId(pubNativeId);

        LOG.d("placementId : " + placementId);
        LOG.d("pubNativeId : " + pubNativeId);

        // The result carries no data; the ids are only saved and logged.
        return new MailCommandResult();
    }
}
