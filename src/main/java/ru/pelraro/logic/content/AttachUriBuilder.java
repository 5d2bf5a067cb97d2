/*
 * Builds a Uri for an attachment with the help of a resolver that has one overload per attachment
 * type. Building may throw UnsupportedEncodingException.
 */
package ru.pelraro.logic.content;

import android.net.Uri;

import java.io.UnsupportedEncodingException;

import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachCloud;
import ru.pelraro.data.entities.AttachCloudStock;
import ru.pelraro.data.entities.AttachLink;

public interface AttachUriBuilder {

    Uri buildUri(AttachUriResolver resolver) throws UnsupportedEncodingException;

    /**
     * There is one resolveUri per attachment class, and the compiler picks the overload from the
     * argument's static type.
     */
    interface AttachUriResolver {

        Uri resolveUri(Attach attach);

        Uri resolveUri(AttachCloud attach);

        Uri resolveUri(AttachLink attach);

        Uri resolveUri(AttachCloudStock attach);

        Uri resolveUri(MailAttacheEntry attach);
    }


}
