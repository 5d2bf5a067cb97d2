/*
 * A multipart body built up in steps: the constructor takes the plain params and the stream
 * wrapper, addStreamPart and addBytePart append parts, and accept hands the whole body to the
 * visitor's visitMultipart. The getters return the live lists, so a visitor sees every part added
 * before it runs. Because the three kinds are kept in separate lists, the order across kinds is
 * not recorded.
 */
package ru.pelraro.network.body;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

import ru.pelraro.network.StreamWrapper;

/**
 * Holds form params, stream parts and byte parts in separate lists, each kept in insertion order.
 */
public class MultipartFormBody extends BaseRequestBody {
	private final List<StreamBodyPart> streamParts = new ArrayList<StreamBodyPart>();
	private final List<ByteBodyPart> byteParts = new ArrayList<ByteBodyPart>();
	private final List<NameValuePair> params;

	public MultipartFormBody(List<NameValuePair> params, StreamWrapper context){
		// The list is kept as given, not copied, so later changes the caller makes show up in the
		// body.
		this.params = params;
		setContext(context);
	}

	@Override
	public <T> T accept(Visitor<T> visitor) {
		return visitor.visitMultipart(this, getContext());
	}

	/**
	 * Streams are stored unread; whoever writes the body consumes them, so a part can be sent only
	 * once.
	 */
	public void addStreamPart(String name, InputStream stream, String contentType){
		streamParts.add(new StreamBodyPart(name, stream, contentType));
	}

	public void addBytePart(String name, byte[] bytes, String contentType){
		byteParts.add(new ByteBodyPart(name, bytes, contentType));
	}

	public List<NameValuePair> getParams() {
		return params;
	}

	/**
	 * Returns the live list, so callers can add or clear parts directly.
	 */
	public List<StreamBodyPart> getStreamParts() {
		return streamParts;
	}

	/**
	 * Like getStreamParts, returns the live list of byte parts.
	 */
	public List<ByteBodyPart> getBytePartList() {
		return byteParts;
	}

	/**
	 * A named stream with its content type.
	 */
	public static class StreamBodyPart {
		private final String name;

		private final InputStream stream;

		private final String contentType;

		/**
		 * Package-private, so code outside this package adds parts through addStreamPart.
		 */
		StreamBodyPart(String name, InputStream stream, String contentType) {
			this.name = name;
			this.stream = stream;
			this.contentType = contentType;
		}

		public String getName() {
			return name;
		}

		public InputStream getStream() {
			return stream;
		}

		public String getContentType() {
			return contentType;
		}
	}

	/**
	 * A named byte array with its content type; the array is not copied.
	 */
	public static class ByteBodyPart {
		private final String name;

		private final byte[] bytes;

		private final String contentType;

		/**
		 * Package-private, so code outside this package adds parts through addBytePart.
		 */
		ByteBodyPart(String name, byte[] bytes, String contentType) {
			this.name = name;
			this.bytes = bytes;
			this.contentType = contentType;
		}

		public String getName() {
			return name;
		}

		public byte[] getBytes() {
			return bytes;
		}

		public String getContentType() {
			return contentType;
		}
	}
}
