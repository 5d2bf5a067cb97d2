/*
 * Creates a new AdapterPositionInfo from a view type, a relative event index and an absolute
 * position on each call.
 */
package ru.pelraro.ui.fragments.adapter;

public class StrategyItemFactory {

    public AdapterPositionInfo<?> create(StrategyPositionConverter.KeyProvider strategyPositionInfo, int viewType,
                                         int relativeEventIndex, Comparable absolutePosition) {
        return new AdapterPositionInfo<>(viewType, relativeEventIndex, absolutePosition);
    }

}
