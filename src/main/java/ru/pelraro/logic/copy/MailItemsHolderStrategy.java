/*
 * Copies a batch of mail items together with its optional meta-thread details. Items go through
 * the given item strategy and threads through MetaThreadStrategy. Only copy and stringOf are
 * overridden, so equality and hashing use the batch's own equals and hashCode.
 */
package ru.pelraro.logic.copy;

import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.content.ItemBatch;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.content.MetaThreadsBatch;

public class MailItemsHolderStrategy<T extends MailItem<?>> extends DefaultCopyStrategy {

    private final ListCopyStrategy<T> itemsStrategy;
    private final ListCopyStrategy<MetaThread> threadStrategy;

    @Override
    public Object copy(Object other) {
        return copyHolder((ItemBatch) other);
    }

    @Override
    public String stringOf(Object obj) {
        return describe((ItemBatch) obj);
    }

    public MailItemsHolderStrategy(CopyStrategy<T> itemStrategy) {
        itemsStrategy = new ListCopyStrategy<>(itemStrategy);
        threadStrategy = new ListCopyStrategy<>(new MetaThreadStrategy());
    }

    public ItemBatch<T> copyHolder(ItemBatch<T> other) {
        return new ItemBatch<>(itemsStrategy.copyList(other.getItems()),
                copyThreadsPart(other.getDetails()));
    }

    /**
     * A null details part stays null. Otherwise the threads are copied, while ids and count are
     * passed on as they are.
     */
    private MetaThreadsBatch copyThreadsPart(MetaThreadsBatch details) {
        return details != null ? new MetaThreadsBatch(threadStrategy.copyList(details.getThreads()),
                        details.getIds(),
                        details.getCount()) : null;
    }

    /**
     * For example, 5 items without details gives MailItemsHolder{mailItemsSize=5,
     * metaThreadSize=absent}.
     */
    public String describe(ItemBatch<T> holder) {
        String metaThreadSize = holder.getDetails() != null ? Integer.toString(holder.getDetails().getThreads().size()) : "absent";
        return "MailItemsHolder{" +
                "mailItemsSize=" + holder.getItems().size() +
                ", metaThreadSize=" + metaThreadSize +
                '}';
    }
}
