/*
 * Puts the counter under the gzip decoder, so reads return unpacked bytes while getBytesRead
 * reports the compressed bytes taken from the source. The private constructor receives the counter
 * as a parameter, so it can keep the reference that the public one cannot store before calling
 * super.
 */
package ru.pelraro.utils.stream;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Unpacks a gzip-encoded source and counts the compressed bytes read from it.
 */
public class GzipStatisticalInputStream extends StatisticalInputStream {
    private final CountingInputStream mCounter;

    public GzipStatisticalInputStream(InputStream in) throws IOException {
        this(new CountingInputStream(in));
    }

    private GzipStatisticalInputStream(CountingInputStream counter) throws IOException {
        // GZIPInputStream reads the gzip header in its constructor, so some bytes are already
        // counted, and an IOException can occur, before the first read.
        super(new GZIPInputStream(counter));
        mCounter = counter;
    }

    @Override
    public long getBytesRead() {
        return mCounter.getCount();
    }
}
