/*
 * Turns any URL starting with the internal close prefix into a close request on its listener; the
 * rest of the URL is ignored.
 */
package ru.pelraro.ui.webview.api;

public class CloseHandler extends InternalApiHandler<CloseHandler.CloseListener> {

    public CloseHandler(CloseListener listener) {
        super(listener);
    }

    @Override
    public void handle(String url) {
        getListener().onCloseRequested();
    }

    @Override
    protected String getUrlPrefix() {
        return "internal-api://close";
    }

    public interface CloseListener {
        void onCloseRequested();
    }
}
