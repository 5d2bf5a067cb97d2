/*
 * An abstract plate that keeps its identity, conditions and statistics in fields set after
 * construction. The defaults are an empty id, the UNKNOWN type, no conditions and no statistics,
 * so a plate can be used before it is filled in.
 */
package ru.pelraro.logic.plates;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.ui.presentation.Plate;

/**
 * State every plate shares: its id, type, show conditions and ad statistics. Events go to all of
 * the conditions.
 */
public abstract class BasePlate implements Plate {

    private String plateId = "";
    private PlateType type = PlateType.UNKNOWN;
    private final List<PlateCondition> items = new ArrayList<>();
    private List<AdsStatistic> statistics = Collections.emptyList();

    public void setPlateId(String plateId) {
        this.plateId = plateId;
    }

    public String getTypeId() {
        return plateId;
    }

    public void setType(PlateType type) {
        this.type = type;
    }

    @NonNull
    @Override
    public PlateType getType() {
        return type;
    }

    /**
     * The type's key where it has one, else the plate id.
     */
    @NonNull
    @Override
    public String getPrefKey() {
        String typeKey = type.getPrefKey();
        // Example: when the type's key is empty, the plate id is used instead, and a null id gives
        // "". The returned key is therefore never null.
        return TextUtils.isEmpty(typeKey) ? (plateId == null ? "" : plateId) : typeKey;
    }

    @NonNull
    @Override
    public List<PlateCondition> getItems() {
        // The live list is returned, so a caller's changes alter the plate's conditions.
        return items;
    }

    @Override
    public void setItems(Collection<? extends PlateCondition> newItems) {
        // The contents are replaced in place, keeping the same list object that getItems has
        // already handed out.
        items.clear();
        items.addAll(newItems);
    }

    public void setStatistics(List<AdsStatistic> statistics) {
        // Null becomes an empty immutable list. A non-null list is kept as given.
        this.statistics = statistics == null ? Collections.<AdsStatistic>emptyList() : statistics;
    }

    @NonNull
    @Override
    public List<AdsStatistic> getAdsStatistics() {
        return statistics;
    }

    @Override
    public void onEvent(Event event) {
        // Iterating over a copy lets a condition change this plate's items during an event without
        // a ConcurrentModificationException.
        for (PlateCondition item : new ArrayList<>(items)) {
            item.onEvent(event);
        }
    }
}
