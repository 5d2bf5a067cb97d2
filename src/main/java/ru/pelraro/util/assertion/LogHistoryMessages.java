/*
 * Exposes the entries of the app's LogBuffer as message lines; the buffer is located once at
 * construction, and its entries are read each time iteration starts.
 */
package ru.pelraro.util.assertion;

import android.content.Context;

import java.util.Iterator;

import ru.pelraro.util.LogBuffer;
import ru.pelraro.util.assertion.Asserter.MessageLines;
import ru.pelraro.utils.Locator;

class LogHistoryMessages implements MessageLines {
    private final LogBuffer logHistory;

    public LogHistoryMessages(Context context) {
        this.logHistory = Locator.from(context).locate(LogBuffer.class);
    }

    @Override
    public Iterator<String> iterator() {
        return logHistory.getEntries().iterator();
    }
}
