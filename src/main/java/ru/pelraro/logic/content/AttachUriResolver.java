/*
 * Turns each kind of attachment into the Uri used to fetch it. For a plain Attach it builds one of
 * two forms, chosen by whether AuthManager reports auth as enabled. One is an API endpoint whose
 * scheme and host come from string resources and which carries the part id. The other is the
 * attachment's own download link, rebuilt with an extra query flag. Cloud attachments combine the
 * dispatcher URL's scheme, host and path with the static part of their link, and the remaining
 * kinds parse their stored string as is.
 */
package ru.pelraro.logic.content;

import android.content.Context;
import android.net.Uri;

import com.my.mail.R;

import ru.pelraro.auth.AuthManager;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachCloud;
import ru.pelraro.data.entities.AttachCloudStock;
import ru.pelraro.data.entities.AttachLink;

public class AttachUriResolver implements AttachUriBuilder.AttachUriResolver {
    private final Context context;

    public AttachUriResolver(Context context) {
        this.context = context;
    }

    @Override
    public Uri resolveUri(Attach attach) {
        // The auth check runs on every call, so the same attachment can resolve to different Uris
        // if the auth state changes between calls.
        if (AuthManager.getInstance().isEnabled()) {
            return buildApiUri(attach);
        } else {
            return buildDownloadUri(attach);
        }
    }

    /**
     * Метод создает url для доступа к вложению через API
     *
     * @return Uri
     */
    private Uri buildApiUri(Attach attach) {
        Uri.Builder builder = new Uri.Builder();
        // Scheme and host come from resources, not from the attachment, so every API Uri targets
        // the same host and only the part id varies.
        String scheme = context.getString(R.string.mail_api_defualt_scheme);
        String apiHost = context.getString(R.string.mail_api_default_host);
        builder.scheme(scheme)
                .authority(apiHost)
                .appendEncodedPath("api/v1/messages/attaches/get")
                .appendQueryParameter("type", "attach")
                .appendQueryParameter("id", attach.getPartId());
        return builder.build();
    }

    /**
     * Метод строит url исходя из данных, пришедших вместе с каждым вложением.
     *
     * @param attach Вложение
     * @return Абсолютный путь к вложению
     */
    private Uri buildDownloadUri(Attach attach) {
        Uri uri = Uri.parse(attach.getDownloadLink());

        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(uri.getScheme()).encodedAuthority(uri.getEncodedAuthority());

        for (String pathSegment : uri.getPathSegments()) {
            uriBuilder.appendPath(pathSegment);
        }
        uriBuilder.encodedQuery(uri.getEncodedQuery());
        uriBuilder.appendQueryParameter("notype", "1");
        return uriBuilder.build();
    }

    @Override
    public Uri resolveUri(AttachCloud attach) {
        final Uri uri = Uri.parse(attach.getDispatcherUrl());
        return new Uri.Builder()
                .scheme(uri.getScheme())
                .authority(uri.getAuthority())
                .path(uri.getPath())
                .appendEncodedPath(attach.getStaticPartDownloadLink())
                .build();
    }

    @Override
    public Uri resolveUri(AttachCloudStock attach) {
        return Uri.parse(attach.getUri());
    }

    @Override
    public Uri resolveUri(AttachLink attach) {
        return Uri.parse(attach.getDownloadLink());
    }

    @Override
    public Uri resolveUri(MailAttacheEntry entry) {
        return Uri.parse(entry.getUri());
    }
}
