/*
 * Wraps the source in a counter with no decoding, so the bytes returned and the bytes counted are
 * the same. getBytesRead casts in back to that counter.
 */
package ru.pelraro.utils.stream;

import java.io.InputStream;

/**
 * Reads the source as it is and counts its bytes.
 */
public class RawStatisticalInputStream extends StatisticalInputStream {

    public RawStatisticalInputStream(InputStream in) {
        super(new CountingInputStream(in));
    }

    @Override
    public long getBytesRead() {
        return ((CountingInputStream) in).getCount();
    }
}
