/*
 * Builds a footer contact from a JSON string, keeping a shortened copy of each text field.
 * Unparseable JSON yields a contact whose fields are all null. Otherwise every key is read with an
 * empty-string default, shortened to at most 100 characters plus an ellipsis, and the email loses
 * a leading "mailto:".
 */
package ru.pelraro.logic.content;

import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.JsonUtils;

@LogConfig(logLevel = Level.D, logTag = "MailFooter")
public class FooterContact {
    private static final Log log = Log.getLog(FooterContact.class);

	@Nullable
	private String telephone;
	@Nullable
	private String about;
	@Nullable
	private String faxNumber;
	@Nullable
	private String address;
	@Nullable
	private String url;
	@Nullable
	private String name;
	@Nullable
	private String email;

	@Nullable
	public String getTelephone() {
		return telephone;
	}

    @Nullable
	public String getAbout() {
		return about;
	}

    @Nullable
	public String getName() {
		return name;
	}

    @Nullable
	public String getEmail() {
		return email;
	}

	public static FooterContact parse(String json) {
		FooterContact footerContact = new FooterContact();
        JSONObject object;
		try {
            object = new JSONObject(json);
		} catch (JSONException e) {
            log.d("error, when parsing contact", e);
			// Fields keep their default null here, so the nullable getters return null rather than
			// empty strings.
			return footerContact;
		}
        footerContact.telephone = truncate( JsonUtils.optString(object, "telephone", ""));
		footerContact.about = truncate(JsonUtils.optString(object, "about", ""));
		footerContact.faxNumber = truncate(JsonUtils.optString(object, "faxNumber", ""));
		footerContact.address = truncate(JsonUtils.optString(object, "address", ""));
		footerContact.url = truncate(JsonUtils.optString(object, "url", ""));
		footerContact.name = truncate(JsonUtils.optString(object, "name", ""));
        footerContact.email = truncate(JsonUtils.optString(object, "email", ""));
        final String mailtoPrefix = "mailto:";
        if (footerContact.email.startsWith(mailtoPrefix)) {
            footerContact.email = footerContact.email.substring(mailtoPrefix.length(), footerContact.email.length());
        }
		return footerContact;
	}

    private static String truncate(String str) {
        // Strings shorter than 100 characters pass through; one of 150 characters becomes its
        // first 100 plus "...", 103 characters in all, and one of exactly 100 also gains the
        // ellipsis.
        if (str.length() < 100) {
            return str;
        }
        return str.substring(0, 100) + "...";
    }
}
