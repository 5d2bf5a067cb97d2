/*
 * Fixes segment membership when constructed. A stored value is reused; otherwise a fair random
 * boolean is drawn from the shared RANDOM and saved, so later constructions over the same storage
 * read the same answer.
 */
package ru.pelraro.logic.experiment;

import java.util.Random;

class ExperimentSegment implements SegmentCondition {

    private boolean inSegment;

    public static final Random RANDOM = new Random();

    public interface SegmentStorage {
        void saveSegment(boolean inSegment);

        boolean hasSegment();

        boolean loadSegment();
    }

    public ExperimentSegment(SegmentStorage storage) {
        if(storage.hasSegment()) {
            inSegment = storage.loadSegment();
        } else {
            inSegment = generateSegment();
            storage.saveSegment(inSegment);
        }
    }

    private boolean generateSegment() {
        return RANDOM.nextBoolean();
    }

    @Override
    public boolean isInSegment() {
        return inSegment;
    }
}
