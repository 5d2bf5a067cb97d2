/*
 * Computes an MD5 request signature from a URI: its query becomes one pair per value, the pairs
 * are sorted by name and joined with ampersands, a key string is appended, and the result is
 * hashed.
 */
package ru.pelraro.network;

import android.net.Uri;
import android.text.TextUtils;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;

import ru.pelraro.util.log.Log;
import ru.pelraro.utils.Md5Utils;

public class Md5Signature implements RequestConfig.SigningKeyProvider {

	private static final Log log = Log.getLog(Md5Signature.class);

	private Uri uri;

	public Md5Signature(Uri uri){
		this.uri = uri;
	}

	@Override
	public String getSigningKey() {
		// The key from getSigningKey2 is concatenated after the sorted query rather than added as
		// a parameter.
		final String queryMd5 = buildSortedQuery(uri) + getSigningKey2();
		String signature;
		try {
			signature = Md5Utils.md5(queryMd5);
		} catch (NoSuchAlgorithmException e) {
			log.e(e.getMessage(), e);
			// A missing MD5 algorithm is logged and yields null instead of an exception.
			signature = null;
		}
		return signature;
	}

	protected String buildSortedQuery(Uri uri){
		final List<NameValuePair> params = extractParams(uri);

		Collections.sort(params, new Comparator<NameValuePair>() {
			@Override
			public int compare(NameValuePair one, NameValuePair two) {
				// String.compareTo orders by UTF-16 code units, so "Z" sorts before "a"; equal
				// names fall back to each pair's index.
				final int compareName = one.getName().compareTo(two.getName());
				if(compareName == 0 && one instanceof ParamNameValuePair && two instanceof ParamNameValuePair) {
					return ((ParamNameValuePair) one).getIndex() - ((ParamNameValuePair) two).getIndex();
				}
				return compareName;
			}
		});

		return TextUtils.join("&", params);
	}

	protected List<NameValuePair> extractParams(Uri uri){
		final List<String> paramNames = new ArrayList<String>(uri.getQueryParameterNames());
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		for(String name : paramNames){
			// A repeated name such as a=1&a=2 yields two pairs, one per value.
			for(String value : uri.getQueryParameters(name)){
				params.add(new ParamNameValuePair(name, value));
			}
		}
		return params;
	}

	protected String getSigningKey2() {
		return "SIGNATURE_SECRET_PLACEHOLDER";
	}
}
