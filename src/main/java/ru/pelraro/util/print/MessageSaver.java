/*
 * Reuses MessagePrinter's page building but lets the caller react to the loaded page instead of
 * printing through PrintManager itself.
 */
package ru.pelraro.util.print;

import android.content.Context;
import android.webkit.WebViewClient;

import ru.pelraro.data.entities.MailMessageContent;

/**
 * Lays a message out as a printable page for saving it as a document: the given client is told
 * when the page is ready and starts the print to a file from it.
 */
public class MessageSaver {

    private final MessagePrinter printer;

    public MessageSaver(Context context, MailMessageContent content) {
        printer = new MessagePrinter(context, content);
    }

    public void save(WebViewClient pageReadyClient) {
        // Returns at once; the page loads asynchronously and the client hears when it is done.
        printer.load(pageReadyClient);
    }
}
