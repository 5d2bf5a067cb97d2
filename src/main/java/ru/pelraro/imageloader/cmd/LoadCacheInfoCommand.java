/*
 * Reads the cached metadata of one image, keyed by its URL string, from the image parameters
 * storage on the CACHE_IO executor. Only the first matching row is used. Its expiry date, ETag,
 * local-avatar flag and max age are copied into a new ImageParameters.
 */
package ru.pelraro.imageloader.cmd;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Date;

import ru.pelraro.imageloader.ImageParameters;
import ru.pelraro.imageloader.ImageParametersTable;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CodeExecutor;
import ru.pelraro.mailbox.cmd.CommandContext;

/**
 * Command to load cache meta information for the concrete image
 */
public class LoadCacheInfoCommand extends Command {
    private final Context context;

    public LoadCacheInfoCommand(Context context, String url) {
        super(url);
        this.context = context;
    }

    @NonNull
    @Override
    protected CodeExecutor selectCodeExecutor(CommandContext context) {
        return context.getExecutor("CACHE_IO");
    }

    @Nullable
    @Override
    protected Object onExecute(CommandContext commandContext) {
        return loadCacheInfo(commandContext);
    }

    @Nullable
    protected ImageParameters loadCacheInfo(CommandContext commandContext) {
        // This object is returned even when no row matches, so callers get an ImageParameters left
        // as newly constructed rather than null.
        ImageParameters params = new ImageParameters();
        Cursor c = null;
        try {
            c = ImageParametersTable.getStorage(context).query(
                    (String) getParams(),
                    new String[]{"expired_date", "etag", "is_local_avatar", "max_age"},
                    null,
                    null,
                    null
            );
            if (c != null && c.moveToFirst()) {
                // expired_date holds epoch milliseconds, which are wrapped into a Date.
                params.setExpiredDate(new Date(c.getLong(c.getColumnIndex("expired_date"))));
                params.setEtag(c.getString(c.getColumnIndex("etag")));
                // The flag is stored as an integer. Only the value 1 counts as true, so 0 or any
                // other number gives false.
                params.setLocal(c.getInt(c.getColumnIndex("is_local_avatar")) == 1);
                params.setMaxAge(c.getLong(c.getColumnIndex("max_age")));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return params;
    }

}
