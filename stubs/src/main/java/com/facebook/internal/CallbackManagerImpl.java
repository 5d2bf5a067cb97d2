// Stand-in for the Facebook SDK's CallbackManagerImpl (the Facebook SDK is not used here): only the request code
// offsets, with the SDK's values.
package com.facebook.internal;

import com.facebook.FacebookSdk;

public final class CallbackManagerImpl {
    private CallbackManagerImpl() {
    }

    public enum RequestCodeOffset {
        Login(0),
        Share(1),
        Message(2),
        Like(3);

        private final int offset;

        RequestCodeOffset(int offset) {
            this.offset = offset;
        }

        public int toRequestCode() {
            return FacebookSdk.getCallbackRequestCodeOffset() + offset;
        }
    }
}
