/*
 * Each constant returns a new factory whose transports belong to its push service: GCM creates
 * GcmPushMessagesTransport and NONE creates StubbedPushMessagesTransport. Constant-specific bodies
 * keep the choice in the enum, so adding a service means adding a constant.
 */
package ru.pelraro.util.push;

import android.content.Context;

import ru.pelraro.util.push.stub.StubbedPushMessagesTransport;

/**
 * The push services the app can be built for; AppConfig.pushFactory names the one in use.
 */
public enum PushType {
    GCM {
        @Override
        public PushFactory getPushFactory() {
            // A fresh anonymous factory on every call, and each createTransport builds a new
            // transport.
            return new PushFactory() {
                @Override
                public PushMessagesTransport createTransport(Context context) {
                    return new GcmPushMessagesTransport(context);
                }
            };
        }
    },
    NONE {
        @Override
        public PushFactory getPushFactory() {
            return new PushFactory() {
                @Override
                public PushMessagesTransport createTransport(Context context) {
                    return new StubbedPushMessagesTransport(context);
                }
            };
        }
    };

    public abstract PushFactory getPushFactory();
}
