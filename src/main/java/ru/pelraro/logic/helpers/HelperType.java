package ru.pelraro.logic.helpers;

/**
 * Идентификаторы хэлперов.
 */
public enum HelperType {
    /**
     * The index is the helper id used as the key in the stored helper states.
     */
    THREAD_HELPER(63),
    RECEIPT_VIEW_HELPER(181);

    private final int mIndex;

    HelperType(int index) {
        this.mIndex = index;
    }

    /**
     * Возвращает индекс хэлпера.
     *
     * @return Индекс
     */
    public int getIndex() {
        return mIndex;
    }
}
