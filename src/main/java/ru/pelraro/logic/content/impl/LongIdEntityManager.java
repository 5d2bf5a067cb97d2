/*
 * Entity manager keyed by Long ids that records the manager's application as its context, along
 * with a strict flag; the one-argument constructor sets strict to true.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;

import ru.pelraro.logic.content.VisitableEntity;

public class LongIdEntityManager extends BaseEntityManager<VisitableEntity<?>, Long> {
    private final boolean strict;
    private final Context context;

    public LongIdEntityManager(CommonDataManager manager) {
        this(manager, true);
    }

    public LongIdEntityManager(CommonDataManager manager, boolean strict) {
        super(manager);
        this.context = manager.getApplication();
        this.strict = strict;
    }
}
