/*
 * Immutable view model for one money attachment in a list: an id, an amount string, transaction
 * and card details, timestamps and a stored state. Instances come from the public constructor or
 * from Builder. A Builder always starts as a copy of an existing item, so a caller can change a
 * few fields and build a new item. isInactive combines the expiry time, the transaction state and
 * the stored state into one flag.
 */
package ru.pelraro.logic.content;

import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.ui.fragments.AttachMoneyViewModel;
import ru.pelraro.ui.fragments.adapter.AttachListItem;

public class AttachMoneyItem implements AttachMoneyViewModel, AttachListItem {
    private final TransactionState transactionState;
    private final CardType cardType;
    private final long createdAt;
    private final Currency currency;
    /**
     * Compared against System.currentTimeMillis, so this is an epoch time in milliseconds.
     */
    private final long expiryTime;
    private final AttachMoney.State state;
    private final String id;
    private final String amount;

    public AttachMoneyItem(String id, String amount, TransactionState transactionState, CardType cardType, long createdAt, Currency currency, long expiryTime, AttachMoney.State state) {
        this.id = id;
        this.amount = amount;
        this.transactionState = transactionState;
        this.cardType = cardType;
        this.createdAt = createdAt;
        this.currency = currency;
        this.expiryTime = expiryTime;
        this.state = state;
    }

    private AttachMoneyItem(Builder builder) {
        this.transactionState = builder.transactionState;
        this.cardType = builder.cardType;
        this.createdAt = builder.createdAt;
        this.currency = builder.currency;
        this.expiryTime = builder.expiryTime;
        this.state = builder.state;
        this.id = builder.id;
        this.amount = builder.amount;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getAmount() {
        return amount;
    }

    @Override
    public TransactionState getTransactionState() {
        return transactionState;
    }

    @Override
    public CardType getCardType() {
        return cardType;
    }

    @Override
    public Currency getCurrency() {
        return currency;
    }

    @Override
    public long getCreatedAt() {
        return createdAt;
    }

    @Override
    public boolean isInactive() {
        // Any one condition makes the item inactive. Example: a PENDING item with state NEW and
        // expiryTime one hour ahead is active. The same item becomes inactive once that hour
        // passes, or with state TO_CANCEL, or with any transaction state other than PENDING. The
        // result depends on the clock, so two calls can return different values.
        return System.currentTimeMillis() > expiryTime
                || transactionState != TransactionState.PENDING
                || state == AttachMoney.State.CANCELED
                || state == AttachMoney.State.TO_CANCEL;
    }

    public boolean isNew() {
        return state == AttachMoney.State.NEW;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AttachMoneyItem that = (AttachMoneyItem) o;

        // Equality looks only at createdAt, transactionState, cardType and currency. id, amount,
        // expiryTime and state are ignored, so items that differ only in those fields compare
        // equal.
        if (createdAt != that.createdAt) return false;
        if (transactionState != that.transactionState) return false;
        if (cardType != that.cardType) return false;
        return currency.equals(that.currency);

    }

    @Override
    public int hashCode() {
        // Calls hashCode directly on transactionState, cardType and currency, so all three must be
        // non-null here. createdAt is folded from 64 to 32 bits by XOR of its upper and lower
        // halves.
        int result = transactionState.hashCode();
        result = 31 * result + cardType.hashCode();
        result = 31 * result + (int) (createdAt ^ (createdAt >>> 32));
        result = 31 * result + currency.hashCode();
        return result;
    }

    public static final class Builder {

        private TransactionState transactionState;
        private CardType cardType;
        private long createdAt;
        private Currency currency;
        private long expiryTime;
        private String id;
        private String amount;
        private AttachMoney.State state;

        /**
         * This is the only way to get a Builder, and it copies every field from item, so item must
         * not be null. amount has no setter and is copied straight into the field, so a built item
         * always keeps the source item's amount.
         */
        public Builder(AttachMoneyItem item) {
            setCreatedAt(item.createdAt);
            setCardType(item.cardType);
            setCurrency(item.currency);
            setExpiryTime(item.expiryTime);
            setId(item.id);
            amount = item.amount;
            setState(item.state);
            setTransactionState(item.transactionState);
        }

        public Builder setTransactionState(TransactionState transactionState) {
            this.transactionState = transactionState;
            return this;
        }

        public Builder setCardType(CardType cardType) {
            this.cardType = cardType;
            return this;
        }

        public Builder setCreatedAt(long createdAt) {
            this.createdAt = createdAt;
            return this;
        }

        public Builder setCurrency(Currency currency) {
            this.currency = currency;
            return this;
        }

        public Builder setExpiryTime(long expiryTime) {
            this.expiryTime = expiryTime;
            return this;
        }

        public Builder setState(AttachMoney.State state) {
            this.state = state;
            return this;
        }

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public AttachMoneyItem build() {
            return new AttachMoneyItem(this);
        }
    }
}
