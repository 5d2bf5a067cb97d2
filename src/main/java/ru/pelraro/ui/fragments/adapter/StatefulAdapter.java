/*
 * Base adapter that records which view holders RecyclerView currently has attached, so subclasses
 * can reach the rows that are on screen. The subclass factory creates the helper on first use, and
 * the same helper is then kept for the adapter's life. The attach callback adds a holder to the
 * helper's ordered set and the detach callback removes it.
 */
package ru.pelraro.ui.fragments.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Adapter that keeps track of the view holders currently attached to the window.
 */
public abstract class StatefulAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Created on first access by getStateHelper and never in a constructor, so createStateHelper
     * can rely on subclass fields already being set.
     */
    private VHStateHelper stateHelper;

    protected abstract VHStateHelper createStateHelper();

    protected VHStateHelper getStateHelper() {
        if (stateHelper == null) {
            stateHelper = createStateHelper();
        }
        return stateHelper;
    }

    @Override
    public void onViewAttachedToWindow(VH holder) {
        getStateHelper().onAttached(holder);
    }

    @Override
    public void onViewDetachedFromWindow(VH holder) {
        getStateHelper().onDetached(holder);
    }

    /**
     * Holds the attached view holders in attach order.
     */
    public class VHStateHelper {
        /**
         * A set, so a holder reported as attached twice is stored once; iteration follows the
         * order of first insertion.
         */
        private final Set<VH> attached = new LinkedHashSet<>();

        void onAttached(VH holder) {
            attached.add(holder);
        }

        void onDetached(VH holder) {
            attached.remove(holder);
        }

        public Set<VH> getAttachedHolders() {
            // Callers get a read-only view that still reflects later attaches and detaches, not a
            // snapshot.
            return Collections.unmodifiableSet(attached);
        }
    }
}
