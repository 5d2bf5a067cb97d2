/*
 * Keeps Detachable callbacks bound to a host value of type T: attaches them all to it, detaches
 * them, and saves the recoverable ones into a Bundle so they can be restored when the host is
 * recreated. Each callback sits in a DetachableEntry with single-detach and recoverable flags.
 * Entry equality looks only at the detachable, so each one is listed at most once. A separate map
 * caches reusable detachables keyed by class plus params, so obtainReusable can hand back the same
 * instance. The expected cycle is attachAll on creation, detachAll when the value goes away, and
 * saveToBundle when state is saved.
 */
package ru.pelraro.logic.content;

import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.ui.fragments.mailbox.DetachableSource;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Factory;

@LogConfig(logLevel = Level.D, logTag = "DetachableWatcher")
public class DetachableWatcher<T> implements AccessStateVisitorAcceptor {

    private final static Log log = Log.getLog(DetachableWatcher.class);



    /**
     * Copy-on-write, so each loop walks a snapshot. detachAll can therefore remove entries inside
     * its own loop without a ConcurrentModificationException.
     */
    private final List<DetachableEntry<T>> entries = new CopyOnWriteArrayList<>();

    /**
     * Holds entries dropped by removeLater. They are no longer attached, but each detachAll still
     * calls onDetach on them until clear() empties this list.
     */
    private final List<DetachableEntry<T>> detachedEntries = new CopyOnWriteArrayList<>();
    /**
     * Cache used by obtainReusable. It is written to the Bundle by saveToBundle, but
     * restoreFromBundle reads it back only under the serialization-detector condition.
     */
    private final Map<ReusableEventKey, Detachable<T>> reusableDetachables = new HashMap<>();
    private final String accessCallbackKey;
    private final String serializationDetectorKey;

    /**
     * Both Bundle keys include the class's canonical name, so watchers created for different
     * classes do not overwrite each other's saved values in a shared Bundle.
     */
    public DetachableWatcher(Class<?> clazz) {
        accessCallbackKey = "access_callback_" + clazz.getCanonicalName();
        serializationDetectorKey = "serialization_detector_" + clazz.getCanonicalName();
    }

    private List<DetachableEntry<T>> getEntries() {
        return entries;
    }

    /**
     * On a cache miss the factory builds the detachable from params and caches it without calling
     * onAttach; on a hit the cached instance gets onAttach(value). Example: two calls with the
     * same key class and equal params return one instance, and only the second call attaches it.
     * The cast to E is unchecked, so a caller asking for the wrong subtype fails at its own
     * assignment.
     */
    public <E extends Detachable<T>, F, P extends Serializable> E obtainReusable(T value, Class<F> key, P params, Factory<P, Detachable<T>> constructor) {
        ReusableEventKey reusableEventKey = new ReusableEventKey(key, params);
        Detachable<T> detachable = reusableDetachables.get(reusableEventKey);
        if (detachable == null) {
            detachable = constructor.create(params);
            reusableDetachables.put(reusableEventKey, detachable);
        } else {
            detachable.onAttach(value);
        }
        return (E) detachable;
    }

    /**
     * Restoring runs first so the restored entries are attached by the same loop. A null bundle
     * means there is nothing to restore and only the current entries are attached.
     */
    public void attachAll(T value, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            restoreFromBundle(savedInstanceState);
        }
        for (DetachableEntry<T> callback : entries) {
            callback.getDetachable().onAttach(value);
            log.d("restore and add callback + '" + callback + "' to list");
        }
    }

    /**
     * Restored detachables are re-added through addDefault, so they come back as not single-detach
     * and recoverable whatever flags were saved. Entries already present are skipped as
     * duplicates.
     */
    private void restoreFromBundle(Bundle savedInstanceState) {
        log.d("serialize detachable callbacks");
        DetachableHolder<T> detachableHolder = (DetachableHolder<T>) savedInstanceState.getSerializable(accessCallbackKey);
        if (detachableHolder != null) {
            for (DetachableEntry<T> detachable : detachableHolder.mDetachables) {
                log.d("restore and add callback + '" + detachable + "' to list");
                addDefault(detachable.getDetachable());
            }

            SerializationDetector serializationDetector =
                    (SerializationDetector) savedInstanceState.getSerializable(serializationDetectorKey);
            // The saved reusable map is merged in only when a detector was stored and reports
            // wasSerialized() false. Otherwise the current cache is left untouched.
            if (serializationDetector != null && !serializationDetector.wasSerialized()) {
                reusableDetachables.putAll(detachableHolder.mReusableEventKey);
            }
        }
    }

    /**
     * Saves only recoverable entries, plus a new HashMap holding the current reusable entries, so
     * later changes to the cache do not change the saved holder. A fresh SerializationDetector is
     * stored on every save.
     */
    public void saveToBundle(Bundle savedInstanceState) {
        log.d("serialize detachable callbacks");
        DetachableHolder<T> detachableHolder = new DetachableHolder<>(getRecoverableEntries(), new HashMap<>(reusableDetachables));
        savedInstanceState.putSerializable(accessCallbackKey, detachableHolder);
        savedInstanceState.putSerializable(serializationDetectorKey, new SerializationDetector());
    }

    /**
     * Builds a new list of the entries whose Recoverable reports isRecoverable(). Entries
     * registered with a non-recoverable flag are therefore lost across a save and restore.
     */
    private List<DetachableEntry<T>> getRecoverableEntries() {
        List<DetachableEntry<T>> recoverableEntries = new ArrayList<>();
        for (DetachableEntry<T> detachableEntry : entries) {
            if (detachableEntry.getRestorable().isRecoverable()) {
                log.d("Callback " + detachableEntry.getDetachable() + " is going to be serialized");
                recoverableEntries.add(detachableEntry);
            }
        }
        return recoverableEntries;
    }

    /**
     * Calls onDetach on every entry, then on every removeLater entry, then on every cached
     * reusable detachable. Reusable ones stay in the map, so obtainReusable can re-attach them
     * later.
     */
    public void detachAll() {
        for (DetachableEntry<T> detachableEntry : entries) {
            log.d("detach callback = " + detachableEntry.getDetachable());
            detachableEntry.getDetachable().onDetach();
            // A single-detach entry is removed right after its onDetach, so the next attachAll no
            // longer sees it.
            if (detachableEntry.getSingleDetach().isSingleDetach()) {
                log.d("remove callback = " + detachableEntry.getDetachable());
                entries.remove(detachableEntry);
            }
        }
        for (DetachableEntry<T> detachedEntry : detachedEntries) {
            detachedEntry.getDetachable().onDetach();
        }
        for (Detachable<T> detachable: reusableDetachables.values()) {
            detachable.onDetach();
        }
    }

    /**
     * Rejects a detachable whose isEmpty() is true. Only add and register call this check;
     * detachables restored from a Bundle or taken from an Intent are not checked.
     */
    private static <T> void checkNotEmpty(Detachable<T> detachable) {
        if (detachable.isEmpty()) {
            throw new IllegalArgumentException(
                    "Dangerous! Detachable = " + detachable + " class = " +
                            detachable.getClass() + " without reference!");
        }
    }

    /**
     * Each extracted detachable must be a TransitionAccessEvent. The first one that is not throws,
     * but the ones before it stay added. Added callbacks are not attached here; they get onAttach
     * on the next attachAll.
     */
    public final void attachFromIntent(Intent intent, DetachableSource<T> event) {
        Iterable<Detachable<T>> intentSource = event.extract(intent);
        for (Detachable<T> callback : intentSource) {
            if (callback instanceof TransitionAccessEvent) {
                addDefault(callback);
            } else {
                throw new IllegalArgumentException("detachable = " + callback + " must be extended from TransitionAccessEvent. Current class = " + callback.getClass());
            }
        }
    }

    /**
     * Uses the default flags, so the callback survives detachAll and is saved by saveToBundle. It
     * returns the argument even when an equal detachable was already listed.
     */
    public Detachable<T> add(Detachable<T> detachable) {
        checkNotEmpty(detachable);
        return addEntry(detachable, new SingleDetach.False(), new Recoverable.True());
    }

    public Detachable<T> register(Detachable<T> detachable, SingleDetach singleDetach, Recoverable restorable) {
        checkNotEmpty(detachable);
        return addEntry(detachable, singleDetach, restorable);
    }

    private Detachable<T> addDefault(Detachable<T> detachable) {
        return addEntry(detachable, new SingleDetach.False(), new Recoverable.True());
    }

    /**
     * The duplicate check compares only detachables. Registering one again with different flags
     * keeps the first entry and its flags.
     */
    private Detachable<T> addEntry(Detachable<T> detachable, SingleDetach singleDetach, Recoverable restorable) {
        DetachableEntry<T> entry = new DetachableEntry<>(detachable, singleDetach, restorable);
        if (!entries.contains(entry)) {
            log.d("add detachable" + entry.getDetachable());
            entries.add(entry);
        }
        return detachable;
    }

    public boolean containsEntry(DetachableEntry<T> entry) {
        return entries.contains(entry);
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0..size()-1.
     */
    protected DetachableEntry<T> getEntry(int index) {
        return getEntries().get(index);
    }

    protected int indexOfEntry(DetachableEntry<T> entry) {
        return getEntries().indexOf(entry);
    }

    /**
     * Does not call onDetach now. The detachable moves to detachedEntries and gets onDetach on
     * each later detachAll. Removal works with a fresh entry because entry equality ignores the
     * flags.
     */
    @Deprecated
    public void removeLater(Detachable<T> detachable) {
        log.d("remove detachable = " + detachable);
        detachedEntries.add(new DetachableEntry<>(detachable));
        entries.remove(new DetachableEntry<>(detachable));
    }

    /**
     * Detaches at once, then drops the detachable from the entries and from the reusable cache. A
     * copy left in detachedEntries by removeLater is not touched.
     */
    public void removeNow(Detachable<T> detachable) {
        log.d("remove detachable now = " + detachable);
        detachable.onDetach();
        entries.remove(new DetachableEntry<>(detachable));
        removeFromReusable(detachable);
    }

    /**
     * Removes through the iterator, so deleting during the walk is allowed. Every key whose value
     * equals the detachable is dropped, not just the first.
     */
    private void removeFromReusable(Detachable<T> detachable) {
        Iterator<Map.Entry<ReusableEventKey, Detachable<T>>> iterator = reusableDetachables.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<ReusableEventKey, Detachable<T>> entry = iterator.next();
            if (entry.getValue().equals(detachable)) {
                iterator.remove();
            }
        }
    }

    /**
     * Empties both lists without calling onDetach and leaves the reusable cache as it is.
     */
    public void clear() {
        log.d("clear detachables");
        entries.clear();
        detachedEntries.clear();
    }

    public int size() {
        return entries.size();
    }

    /**
     * Forwards the visitor to each entry in list order; entries whose detachable is not an
     * AccessStateVisitorAcceptor ignore it.
     */
    @Override
    public void acceptVisitor(AccessStateVisitorAcceptor.AccessStateVisitor visitor) {
        for (DetachableEntry<T> entry : entries) {
            entry.acceptVisitor(visitor);
        }
    }

    /**
     * Cache key for obtainReusable: two keys match when both the class and the params are equal.
     * Params therefore need consistent equals and hashCode for lookups to hit.
     */
    private static class ReusableEventKey implements Serializable {
        private static final long serialVersionUID = 6372943305358253319L;

        private final Class mClass;
        private final Serializable mParams;

        private ReusableEventKey(Class clazz, Serializable params) {
            mClass = clazz;
            mParams = params;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof ReusableEventKey)) {
                return false;
            }

            ReusableEventKey that = (ReusableEventKey) o;

            return Objects.equals(mClass, that.mClass) &&
                    Objects.equals(mParams, that.mParams);
        }

        @Override
        public int hashCode() {
            return Objects.hash(mClass, mParams);
        }
    }

    /**
     * Pairs a detachable with its flags. equals and hashCode use only the detachable, so contains
     * and remove find an entry whatever flags it was built with.
     */
    static class DetachableEntry<T> implements Serializable, AccessStateVisitorAcceptor {

        private static final long serialVersionUID = -4169745635089849L;
        private final Detachable<T> mDetachable;
        private final SingleDetach mSingleDetach;
        private final Recoverable mRestorable;

        DetachableEntry(Detachable<T> detachable, SingleDetach singleDetach, Recoverable restorable) {
            mDetachable = detachable;
            mSingleDetach = singleDetach;
            mRestorable = restorable;
        }

        /**
         * Builds an entry with the default flags. removeLater and removeNow only use it for
         * lookups, where the flags do not matter.
         */
        DetachableEntry(Detachable<T> detachable) {
            this(detachable, new SingleDetach.False(), new Recoverable.True());
        }

        public Detachable<T> getDetachable() {
            return mDetachable;
        }

        public SingleDetach getSingleDetach() {
            return mSingleDetach;
        }

        public Recoverable getRestorable() {
            return mRestorable;
        }

        @Override
        public void acceptVisitor(AccessStateVisitorAcceptor.AccessStateVisitor visitor) {
            if (mDetachable instanceof AccessStateVisitorAcceptor) {
                ((AccessStateVisitorAcceptor) mDetachable).acceptVisitor(visitor);
            }
        }

        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }
            if (o instanceof DetachableEntry) {
                return mDetachable.equals(((DetachableEntry) o).getDetachable());
            }
            return false;
        }

        @Override
        public int hashCode() {
            return mDetachable.hashCode();
        }
    }

    /**
     * Serializable carrier stored under accessCallbackKey: the recoverable entries and a snapshot
     * of the reusable cache.
     */
    static class DetachableHolder<T> implements Serializable {

        private static final long serialVersionUID = -7072210233513719718L;

        public final Collection<DetachableEntry<T>> mDetachables;
        public final HashMap<ReusableEventKey, Detachable<T>> mReusableEventKey;

        DetachableHolder(Collection<DetachableEntry<T>> detachables,
                         HashMap<ReusableEventKey, Detachable<T>> reusableEventKey) {
            mDetachables = detachables;
            mReusableEventKey = reusableEventKey;
        }
    }
}
