/*
 * Immutable request error that pairs a code with a message tag and a type. Instances come only
 * from the static factories, and most factories use a string resource id as the code.
 */
package ru.pelraro.logic.content;

import com.my.mail.R;

public class SimpleRequestError implements ru.pelraro.logic.content.RequestError {
	private final int code;
	private final String message;
	private final Type type;

	private SimpleRequestError(int code, String message, Type type) {
		this.code = code;
		this.message = message;
		this.type = type;
	}

	public static ru.pelraro.logic.content.RequestError timeout() {
		return new SimpleRequestError(R.string.request_timed_out, "connection_timeout", Type.BASE);
	}

	public static RequestError limitExceeded() {
		// The only factory that sets ATTEMPTS_EXCEEDED; every other factory uses BASE.
		return new SimpleRequestError(R.string.reg_err_network_limit_exceeded, "request_error", RequestError.Type.ATTEMPTS_EXCEEDED);
	}

	public static ru.pelraro.logic.content.RequestError create(int code, String message) {
		// The caller supplies the code here, so unlike the other factories it need not be a string
		// resource id.
		return new SimpleRequestError(code, message, Type.BASE);
	}

	public static ru.pelraro.logic.content.RequestError unableToComplete() {
		return new SimpleRequestError(R.string.unable_to_complete_request, "request_error", Type.BASE);
	}

	@Override
	public int getCode() {
		return code;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public Type getType() {
		return type;
	}
}
