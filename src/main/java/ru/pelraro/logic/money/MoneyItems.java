/*
 * Maps AttachMoney records to AttachMoneyItem values, filling in defaults where stored fields are
 * missing or unknown. The state, card type and currency strings are parsed into enums without ever
 * throwing, and the expiry time is brought to milliseconds.
 */
package ru.pelraro.logic.money;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.logic.content.AttachMoneyItem;
import ru.pelraro.ui.fragments.AttachMoneyViewModel;

/**
 * Turns stored money transfers into the items the attachment lists show.
 */
public final class MoneyItems {

    // expiry times below this are taken as seconds, later ones as milliseconds
    private static final long MILLIS_THRESHOLD = 100000000000L;

    private MoneyItems() {
    }

    public static List<AttachMoneyItem> from(Collection<AttachMoney> money) {
        List<AttachMoneyItem> items = new ArrayList<>();
        // A null collection gives an empty, modifiable list rather than null.
        if (money == null) {
            return items;
        }
        for (AttachMoney attach : money) {
            items.add(from(attach));
        }
        return items;
    }

    public static AttachMoneyItem from(AttachMoney money) {
        long expires = money.getExpires();
        // Example: 1600000000 is below the threshold and becomes 1600000000000, while
        // 1600000000000 is kept as it is.
        long expiryTime = expires < MILLIS_THRESHOLD ? expires * 1000 : expires;
        // An empty transaction state maps to PENDING, but a non-empty state that names no constant
        // maps to EXPIRED. A null record state becomes State.NEW.
        return new AttachMoneyItem(
                money.getTransactionId(),
                money.getAmount(),
                parse(AttachMoneyViewModel.TransactionState.class, money.getTransactionState(),
                        TextUtils.isEmpty(money.getTransactionState())
                                ? AttachMoneyViewModel.TransactionState.PENDING
                                : AttachMoneyViewModel.TransactionState.EXPIRED),
                parse(AttachMoneyViewModel.CardType.class, money.getCardType(), AttachMoneyViewModel.CardType.UNKNOWN),
                money.getCreatedAt(),
                parse(AttachMoneyViewModel.Currency.class, money.getCurrency(), AttachMoneyViewModel.Currency.RUB),
                expiryTime,
                money.getState() == null ? AttachMoney.State.NEW : money.getState());
    }

    /**
     * Case-insensitive; an unknown or missing name gives the fallback.
     */
    private static <E extends Enum<E>> E parse(Class<E> type, String name, E fallback) {
        if (TextUtils.isEmpty(name)) {
            return fallback;
        }
        try {
            // The English locale keeps upper-casing independent of the device locale. Example: "
            // pending " becomes "PENDING" and matches PENDING.
            return Enum.valueOf(type, name.trim().toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }
}
