/*
 * Answers whether the current user belongs to the experimental segment; Experiment checks it
 * before its filter.
 */
package ru.pelraro.logic.experiment;

interface SegmentCondition {
    boolean isInSegment();
}
