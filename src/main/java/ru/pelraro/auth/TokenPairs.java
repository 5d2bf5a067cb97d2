/*
 * Holds only TokenPairListener; its private constructor means the class itself cannot be created.
 */
package ru.pelraro.auth;

/**
 * The pairs of security tokens that the server gives with a sent, moved or bounced message.
 */
public class TokenPairs {

    private TokenPairs() {
    }

    /**
     * Each callback takes the two tokens in the order its parameter names give; onBounced lists
     * bounce first, unlike onMoved.
     */
    public interface TokenPairListener {
        void onSent(String sent, String bounce);

        void onMoved(String move, String bounce);

        void onBounced(String bounce, String move);
    }
}
