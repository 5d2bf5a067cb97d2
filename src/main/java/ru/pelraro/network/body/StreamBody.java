/*
 * Body reading from an input stream with a caller-declared length; accept routes it to visitStream
 * with its context.
 */
package ru.pelraro.network.body;

import java.io.InputStream;

import ru.pelraro.network.StreamWrapper;

public class StreamBody extends BaseRequestBody {
    private final InputStream stream;

    private final long length;

    public StreamBody(InputStream stream, long length, StreamWrapper context){
        this.stream = stream;
        // The length is stored as given and is not checked against the stream's contents.
        this.length = length;
        setContext(context);
    }

    public InputStream getStream() {
        return stream;
    }

    public long getLength() {
        return length;
    }

    @Override
    public <T> T accept(Visitor<T> visitor) {
        return visitor.visitStream(this, getContext());
    }


}
