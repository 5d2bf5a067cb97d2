/*
 * An event hands itself to a listener through dispatch; the listener has one method per kind of
 * change, and an insert also carries where the item landed.
 */
package ru.pelraro.data.cmd.database;

/**
 * One change a merge made to the stored items (an insert, delete or change), replayed to a
 * listener.
 */
public interface ItemEvent<T> {

    void dispatch(ItemListener<T> listener);

    interface ItemListener<T> {
        void onItemInserted(T item, InsertPosition position);

        void onItemDeleted(T item);

        void onItemChanged(T oldItem, T newItem);
    }
}
