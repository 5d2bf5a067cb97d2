/*
 * Body holding a fixed byte array; accept routes it to visitBytes with the context set at
 * construction.
 */
package ru.pelraro.network.body;

import ru.pelraro.network.StreamWrapper;

public class BytesBody extends BaseRequestBody {
	private final byte[] bytes;

	public BytesBody(byte[] bytes, StreamWrapper context){
		this.bytes = bytes;
		setContext(context);
	}

	@Override
	public <T> T accept(Visitor<T> visitor) {
		return visitor.visitBytes(this, getContext());
	}

	public byte[] getBytes() {
		return bytes;
	}
}
