// Stand-in for the Facebook SDK's FacebookSdk (the Facebook SDK is not used here): keeps the executor it is given
// and the request code offset the SDK's activity results use.
package com.facebook;

import java.util.concurrent.Executor;

public final class FacebookSdk {
    private static final int DEFAULT_CALLBACK_REQUEST_CODE_OFFSET = 0xface;
    private static volatile Executor executor;

    private FacebookSdk() {
    }

    /**
     * The executor is kept but nothing here runs on it.
     */
    public static void setExecutor(Executor given) {
        executor = given;
    }

    public static int getCallbackRequestCodeOffset() {
        return DEFAULT_CALLBACK_REQUEST_CODE_OFFSET;
    }
}
