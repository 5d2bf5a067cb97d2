/*
 * Posts data to a URL on a worker thread, and lists MailCookie items per request type.
 */
package ru.pelraro.serverapi;

import android.support.annotation.WorkerThread;

import java.util.List;

public interface RequestApi {
    @WorkerThread
    void postData(String url, String data);
    List<MailCookie> fetchItems(String requestType);
}
