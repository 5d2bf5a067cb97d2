/*
 * Request body dispatched by the visitor pattern: each body kind calls its matching visit method,
 * passing its stream wrapper as context.
 */
package ru.pelraro.network.body;

import ru.pelraro.network.StreamWrapper;

public interface Body {

	<T> T accept(Visitor<T> visitor);

	interface Visitor<T>{
		T visitBytes(BytesBody body, StreamWrapper context);

		T visitMultipart(MultipartFormBody multipart, StreamWrapper context);

		T visitForm(FormParamsBody form, StreamWrapper context);

		T visitStream(StreamBody body, StreamWrapper context);
	}
}
