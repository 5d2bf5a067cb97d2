/*
 * Two parsers build attachment entities from JSON. Both read name, content_type and size through
 * JsonUtils.get, with null or 0L as defaults. Both take the download link from a nested "href"
 * object fetched with optJSONObject, which yields null when "href" is absent, and pass that result
 * on to JsonUtils.get. LinkAttachParser also derives a due date from a unix-seconds "duedate"
 * field. CloudAttachParser instead rewrites the link path.
 */
package ru.pelraro.data.cmd.server.parser;

import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.entities.AttachCloud;
import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.util.DateFormatter;
import ru.pelraro.utils.JsonUtils;

public interface AttachParser<T> {
    @NonNull
    T parse(JSONObject json) throws JSONException;

    final class LinkAttachParser implements AttachParser<AttachLink> {
        @Override
        @NonNull
        public AttachLink parse(JSONObject json) throws JSONException {
            return parseLink(json);
        }

        @NonNull
        public AttachLink parseLink(JSONObject json) throws JSONException {
            AttachLink attach = new AttachLink();

            // Link attachments carry no file id or static file, so both are set to null
            // explicitly.
            attach.setFileId(null);
            attach.setStaticFile(null);
            attach.setName(JsonUtils.get(json, "name", null));
            attach.setContentType(JsonUtils.get(json, "content_type", null));
            attach.setSize(JsonUtils.get(json, "size", 0L));

            attach.setDueDate(formatDueDate(json));
            attach.setDownloadLink(JsonUtils.get(json.optJSONObject("href"), "download", null));

            return attach;
        }

        private String formatDueDate(JSONObject json) {
            String duedateUnix = JsonUtils.get(json, "duedate", null);
            // Returns null when duedate is absent or when the formatted text has no comma.
            // Example: 1700000000 becomes 1700000000000 ms.
            if (duedateUnix == null) {
                return null;
            }
            // Long.parseLong throws the unchecked NumberFormatException, not a JSONException, for
            // non-numeric text. Only the piece at index 1 is kept, so any text after a second
            // comma is dropped.
            String[] parts = DateFormatter.format(Long.parseLong(duedateUnix) * 1000).split(",");
            return parts.length > 1 ? parts[1] : null;
        }
    }

    final class CloudAttachParser implements AttachParser<AttachCloud> {
        @NonNull
        @Override
        public AttachCloud parse(JSONObject json) throws JSONException {
            return parseCloud(json);
        }

        @NonNull
        public AttachCloud parseCloud(JSONObject json) throws JSONException {
            AttachCloud attach = new AttachCloud();

            attach.setName(JsonUtils.get(json, "name", null));
            attach.setContentType(JsonUtils.get(json, "content_type", null));
            attach.setSize(JsonUtils.get(json, "size", 0L));

            JSONObject href = json.optJSONObject("href");
            String download = JsonUtils.get(href, "download", "");
            // Example: "/public/abc/file.pdf" becomes "abc/file.pdf", and any other path passes
            // through unchanged. The "" default keeps startsWith from being called on null.
            String dist = download.startsWith("/public/") ? download.substring("/public/".length()) : download;
            attach.setDownloadLink(dist);

            return attach;
        }
    }
}
