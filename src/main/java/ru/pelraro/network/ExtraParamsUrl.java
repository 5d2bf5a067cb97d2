/*
 * Extends the MD5 signature's parameter list so that the supplied extra pairs come first, followed
 * by any URL query pairs the extras do not already contain.
 */
package ru.pelraro.network;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class ExtraParamsUrl extends Md5Signature {
    private List<NameValuePair> extraParams;

    public ExtraParamsUrl(Uri uri, List<NameValuePair> extraParams) {
        super(uri);
        this.extraParams = extraParams;
    }

    @Override
    public List<NameValuePair> extractParams(Uri uri) {
        List<NameValuePair> urlParams = super.extractParams(uri);
        List<NameValuePair> postParams = new ArrayList<NameValuePair>(extraParams);
        for ( NameValuePair urlParam : urlParams ){
            // Duplicates are judged by the URL pair's own equals, so the extra pair is kept for
            // any URL pair that compares equal to it.
            if ( !extraParams.contains(urlParam) ){
                postParams.add(urlParam);
            }
        }

        return postParams;
    }
}
