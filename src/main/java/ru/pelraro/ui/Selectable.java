package ru.pelraro.ui;

/**
 * Interface for fragments which provides mechanism of selection
 */
public interface Selectable {
    /**
     * @return true if selection mode is active
     */
    boolean isEditable();
}
