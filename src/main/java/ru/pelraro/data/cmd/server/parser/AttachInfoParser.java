/*
 * Turns one attachment object from the server's JSON into an Attach. It fills in the id, name,
 * size, content type and thumbnail flag, then ties the attachment to the message and account given
 * to the constructor. From those values it builds an HTTPS download link and a local prefetch
 * path. parse delegates to parseAttach, and buildDownloadLink is static, so other code can build a
 * link without an instance.
 */
package ru.pelraro.data.cmd.server.parser;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.AttachmentHelper;
import ru.pelraro.utils.AddressUtils;
import ru.pelraro.utils.JsonUtils;

public class AttachInfoParser extends JsonParser {

    private final MailMessageContent messageContent;
    private final String accountName;
    private final String host;
    private final Context context;
    private final String prefetchDir;

    @Override
    public Object parse(JSONObject object) throws JSONException {
        return parseAttach(object);
    }

    public AttachInfoParser(Context context, MailMessageContent messageContent, String accountName,
                            String host, String prefetchDir) {
        this.messageContent = messageContent;
        this.accountName = accountName;
        this.host = host;
        this.context = context;
        this.prefetchDir = prefetchDir;
    }

    public Attach parseAttach(final JSONObject object) throws JSONException {
        Attach attach = new Attach();
        // PartID, FileName and ContentType are read with getString, so if any of them is missing a
        // JSONException aborts the whole attachment; FileId is optional and defaults to null.
        attach.setId(object.getString("PartID"));
        attach.setFileId(JsonUtils.get(object, "FileId", null));
        String fileName = object.getString("FileName");
        // An empty FileName falls back to the Subject field, and the chosen name then goes through
        // AddressUtils.parseAddress before being stored and used in the link.
        if (fileName.equals("")) {
            fileName = object.getString("Subject");
        }
        if (fileName != null) {
            fileName = AddressUtils.parseAddress(fileName);
        }
        attach.setAttachName(fileName);

        // OriginalBodyLen is preferred, and FileSize is read as a string and parsed only when that
        // gives 0; a non-numeric FileSize is caught and leaves the length at 0 instead of failing
        // the parse.
        long bodyLength = JsonUtils.get(object, "OriginalBodyLen", 0L);
        if (bodyLength == 0) {
            try {
                bodyLength = Long.parseLong(JsonUtils.get(object, "FileSize", "0"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        attach.setAttachBodyLength(bodyLength);
        attach.setAttachContentType(object.getString("ContentType"));
        // The isNull check comes first, so a missing or null ShowThumbnail gives false instead of
        // getInt throwing; only the value 1 turns thumbnails on.
        attach.setShowThumbnails(!object.isNull("ShowThumbnail") && object.getInt("ShowThumbnail") == 1);
        attach.setMessageContent(messageContent);
        attach.setAccountName(accountName);
        // Uses the parsed file name and the part id set above, so it must stay after setId; an
        // empty value in either gives a null link.
        attach.setDownloadLink(buildDownloadLink(host, fileName, attach.getPartId()));
        // The helper receives the fully populated attach, so this call stays after all the setters
        // above.
        final String attachPath = AttachmentHelper.getAttachFilePath(context, accountName, prefetchDir, accountName, attach);
        attach.setPrefetchPath(attachPath);
        return attach;
    }

    /**
     * Returns null when host, file name or part id is null or empty. A file name "a b.txt" becomes
     * the path segment "a+b.txt", because URLEncoder turns spaces into plus signs and
     * appendEncodedPath inserts the result without encoding it again. The query then carries id,
     * mode=attachment and notype=1.
     */
    public static String buildDownloadLink(String host, String fileName, String partId) {
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(fileName) || TextUtils.isEmpty(partId)) {
            return null;
        }
        Uri.Builder builder = new Uri.Builder();
        try {
            return builder
                    .scheme("https")
                    .authority(host)
                    .appendEncodedPath(URLEncoder.encode(fileName, "utf-8"))
                    .appendQueryParameter("id", partId)
                    .appendQueryParameter("mode", "attachment")
                    .appendQueryParameter("notype", "1")
                    .build()
                    .toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }
}
