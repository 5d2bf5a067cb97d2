/*
 * A form body that holds name-value pairs and their charset; accept dispatches to the visitor's
 * visitForm with the stored stream wrapper, which leaves the encoding to the visitor.
 */
package ru.pelraro.network.body;

import java.util.List;

import org.apache.http.NameValuePair;

import ru.pelraro.network.StreamWrapper;

/**
 * Form params with the charset used to encode them.
 */
public class FormParamsBody extends BaseRequestBody {
	private final List<? extends NameValuePair> params;
	private final String charset;

	/**
	 * Params and charset are stored as given and not checked for null.
	 */
	public FormParamsBody(List<? extends NameValuePair> params, String charset, StreamWrapper context){
		this.params = params;
		this.charset = charset;
		// Set through the base class so that accept can pass it to visitForm.
		setContext(context);
	}

	public List<? extends NameValuePair> getParams() {
		return params;
	}

	public String getCharset() {
		return charset;
	}

	@Override
	public <T> T accept(Visitor<T> visitor) {
		return visitor.visitForm(this, getContext());
	}
}
