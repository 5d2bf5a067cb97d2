/*
 * Presenter lifecycle of start, close and stop, with the view callbacks a presenter uses for
 * progress, unauthorized errors, title and closing.
 */
package ru.pelraro.ui.webview;

public interface WebViewPresenter {
    void start();

    void close();

    void stop();

    interface WebViewView {
        void setProgressVisible(boolean progress);

        void showUnauthorizedError(String accountLogin);

        void showTitle(String title);

        void closeView();
    }
}
