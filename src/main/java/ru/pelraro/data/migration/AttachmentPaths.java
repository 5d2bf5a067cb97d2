/*
 * Builds the folder for a message's attachments under the app's external cache directory. The
 * folder path uses the first parsed address of the account, the first parsed address of the
 * sender, and the message id.
 */
package ru.pelraro.data.migration;

import android.content.Context;

import java.io.File;

import ru.pelraro.logic.content.ExternalStorageUnavailableException;
import ru.pelraro.utils.StorageUtils;
import ru.pelraro.utils.address.AddressParser;
import ru.pelraro.utils.address.AddressToken;

public class AttachmentPaths {

    public static File getExternalAttachmentFile(Context context, String account, String from, String messageId) throws ExternalStorageUnavailableException {
        // Returns null instead of a file when there is no external cache dir or when external
        // storage is not "mounted", so callers must handle null.
        if (context.getExternalCacheDir() != null && "mounted".equals(StorageUtils.getExternalStorageState()) && !"mounted_ro".equals(StorageUtils.getExternalStorageState())) {
            String basePath = context.getExternalCacheDir().getAbsolutePath();
            return new File(basePath, buildAttachmentPath(account,from,messageId));
        }
        return null;
    }

    private static String buildAttachmentPath(String account, String from, String remoteId) {
        // For example, account and sender parsing to a and b with id 42 give
        // "/attachments/a/b/42/". An empty segment leaves a doubled slash, which File collapses,
        // so the folder sits one level higher.
        return "/attachments/" + getFirstSegment(account) + "/" + getFirstSegment(from) + "/" + remoteId + "/";
    }

    /**
     * Returns the first address parsed from the given string, or an empty string if there is none.
     */
    private static String getFirstSegment(String address) {
        AddressToken[] tokens = AddressParser.parse(address);
        if (tokens.length > 0)
            return tokens[0].getAddress();

        return "";
    }
}
