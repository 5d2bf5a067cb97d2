package ru.pelraro.ui.fragments.adapter;

/**
 * A position strategy whose items are merged into the list by their keys before they are placed.
 */
public interface MergedSelectionController extends PositionStrategy {
}
