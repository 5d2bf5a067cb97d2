/*
 * Describes a pending update to one helper and is built with chained setters. A null Boolean field
 * means that aspect is not part of the change. HelperStateStore.applyChange reads it through the
 * has/get pairs.
 */
package ru.pelraro.logic.helpers;

public class HelperStateChange {

    private final int id;

    private Boolean state;
    private Boolean shown;
    private Boolean closed;
    private boolean skipSync;

    public HelperStateChange(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public boolean hasState() {
        return state != null;
    }

    /**
     * Unboxing throws NullPointerException if setState was never called, so check hasState first.
     */
    public boolean getState() {
        return state;
    }

    public boolean hasShowOrClose() {
        return hasShown() || hasClosed();
    }

    public boolean hasShown() {
        return shown != null;
    }

    /**
     * Likewise throws NullPointerException unless hasShown is true.
     */
    public boolean isShown() {
        return shown;
    }

    public boolean hasClosed() {
        return closed != null;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isSkipSync() {
        return skipSync;
    }

    public HelperStateChange setState(boolean state) {
        this.state = state;
        return this;
    }

    public HelperStateChange markShown() {
        shown = true;
        return this;
    }

    public HelperStateChange markSkipSync() {
        skipSync = true;
        return this;
    }
}
