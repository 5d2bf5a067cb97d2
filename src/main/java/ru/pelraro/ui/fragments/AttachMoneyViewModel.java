/*
 * A read-only model of a money transfer for display. Nested enums fix the sets of transaction
 * states, card types and currencies it can take.
 */
package ru.pelraro.ui.fragments;

import android.support.annotation.DrawableRes;

import com.my.mail.R;

/**
 * What the attachment list shows of a money transfer attached to a letter.
 */
public interface AttachMoneyViewModel {

    enum TransactionState {
        PENDING,
        SUCCESS,
        CANCELED,
        EXPIRED
    }

    enum CardType {
        VISA,
        MASTERCARD,
        MIR,
        UNKNOWN;

        /**
         * Every constant, UNKNOWN included, returns the same drawable, so the card type does not
         * change the icon.
         */
        @DrawableRes
        public int getRes() {
            return R.drawable.ic_add_attach_money;
        }
    }

    enum Currency {
        RUB("\u20bd"),
        USD("$"),
        EUR("\u20ac");

        /**
         * Set once by the constructor and returned unchanged by getSymbol.
         */
        private final String symbol;

        Currency(String symbol) {
            this.symbol = symbol;
        }

        public String getSymbol() {
            return symbol;
        }
    }

    String getId();

    TransactionState getTransactionState();

    CardType getCardType();

    Currency getCurrency();

    /**
     * The amount is a string, so formatting and precision are up to the implementation.
     */
    String getAmount();

    long getCreatedAt();

    boolean isInactive();
}
