/*
 * Pairs a list of mail items with optional meta thread details and compares batches by both
 * values.
 */
package ru.pelraro.logic.content;

import android.support.annotation.Nullable;

import java.util.List;
import java.util.Objects;

public class ItemBatch<T extends MailItem<?>> {

    private final List<T> items;
    @Nullable
    private final MetaThreadsBatch details;

    /**
     * Leaves details null; such a batch equals another only if that one's details are also null.
     */
    public ItemBatch(List<T> items) {
        this(items, null);
    }

    public ItemBatch(List<T> items, @Nullable MetaThreadsBatch details) {
        this.items = items;
        this.details = details;
    }

    public List<T> getItems() {
        return items;
    }

    @Nullable
    public MetaThreadsBatch getDetails() {
        return details;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same runtime class, so a subclass instance never equals a plain
        // ItemBatch; the lists compare by contents in order.
        if (o == null || getClass() != o.getClass()) return false;

        ItemBatch<?> itemBatch = (ItemBatch<?>) o;

        return Objects.equals(items, itemBatch.items) && Objects.equals(details, itemBatch.details);
    }

    @Override
    public int hashCode() {
        return Objects.hash(items, details);
    }
}
