// Stand-in for the cloud push service (the host that registers devices, hands out push tokens and
// delivers the mail server's push messages to the app). That host is absent here: this in-process
// sender keeps the registrations in memory and delivers a message sent to a token (or to every
// registered receiver) straight to the receiver, on the sending thread.
package local.push;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class LocalPushSender {

    /**
     * Called with each message sent to the token it registered under.
     */
    public interface Receiver {
        void onMessageReceived(String from, Bundle data);
    }

    private static final Map<String, Receiver> RECEIVERS = new LinkedHashMap<>();

    private LocalPushSender() {
    }

    public static boolean isAvailable() {
        return true;
    }

    /**
     * Registers the receiver for the given sender id and returns its new token.
     */
    public static synchronized String register(String senderId, Receiver receiver) {
        String token = senderId + ":" + UUID.randomUUID();
        RECEIVERS.put(token, receiver);
        return token;
    }

    public static synchronized void unregister(String token) {
        RECEIVERS.remove(token);
    }

    /**
     * @return false if no receiver is registered under the token
     */
    public static boolean send(String token, Bundle data) {
        Receiver receiver;
        synchronized (LocalPushSender.class) {
            receiver = RECEIVERS.get(token);
        }
        if (receiver == null) {
            return false;
        }
        receiver.onMessageReceived(token.substring(0, token.indexOf(':')), data);
        return true;
    }

    /**
     * @return how many receivers got the message
     */
    public static int sendToAll(Bundle data) {
        List<String> tokens;
        synchronized (LocalPushSender.class) {
            tokens = new ArrayList<>(RECEIVERS.keySet());
        }
        int delivered = 0;
        for (String token : tokens) {
            if (send(token, data)) {
                delivered++;
            }
        }
        return delivered;
    }
}
