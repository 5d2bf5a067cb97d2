/*
 * Labels the kinds of plate: toString returns the label, which each fixed subclass sets once.
 * CustomKind takes any label, so two kinds with the same label print alike.
 */
package ru.pelraro.ui.fragments.adapter;

public abstract class PlateKind {

    private final String label;

    public PlateKind(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }

    public static class RateKind extends PlateKind {

        public RateKind() {
            super("Rate");
        }
    }

    public static class FeedbackKind extends PlateKind {

        public FeedbackKind() {
            super("Feedback");
        }
    }

    public static class RatingKind extends PlateKind {

        public RatingKind() {
            super("Rating");
        }
    }

    /**
     * Unlike the fixed kinds, the caller supplies the label, and it may be anything, null
     * included.
     */
    public static class CustomKind extends PlateKind {

        public CustomKind(String label) {
            super(label);
        }
    }
}
