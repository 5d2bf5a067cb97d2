/*
 * Merges a freshly received, sorted page of entities into a locally stored ordered list, reporting
 * each insert, change, unchanged item and removal to a MergeAdapter that owns the stored data.
 * merge picks a strategy from the adapter's range: ENTITY bounds the stored range and tail removal
 * by the first and last received entities, while ID uses keys supplied by the adapter. The flow is
 * onMergeStart, fetching the matching stored range, optional top-tail removal, a two-index walk
 * over both lists, optional bottom-tail removal, a count of removed-inside items, and finally
 * onMergeEnd. The walk relies on both lists being sorted by the adapter's comparator.
 */
package ru.pelraro.logic.content;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.pelraro.data.entities.Identifier;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@SuppressWarnings("WeakerAccess")
@LogConfig(logLevel = Level.V, logTag = "ContentMerger")
public class ContentMerger<Key, T extends Identifier<?>> {

	private final static Log log = Log.getLog(ContentMerger.class);
	private final boolean initialFlag;
	private final boolean removeTopTail;
	private final boolean removeBottomTail;

	private final MergeAdapter<Key, T> adapter;

	public ContentMerger(boolean removeTopTail, boolean removeBottomTail, MergeAdapter<Key, T> adapter) {
		this.initialFlag = false;
		this.removeTopTail = removeTopTail;
		this.removeBottomTail = removeBottomTail;
		this.adapter = adapter;
	}

	public MergeAdapter<Key, T> getAdapter() {
		return adapter;
	}

	// Removes the non-skippable entities from start on that sort before value
	private List<T> extractRun(List<T> mails, T value, int start) {
		// The do-while handles the entity at start once even if it is not before value; the caller
		// only gets here when that entity sorts before value. Skippable entities stay put and just
		// advance start. Example: stored [a,b,d], value c, start 0 removes a and b, stops at d and
		// returns [a,b].
		List<T> extracted = new ArrayList<T>();
		do {
			if (!adapter.isSkippable(mails.get(start))) {
				extracted.add(mails.remove(start));
			} else {
				start++;
			}
		} while (mails.size() > start && (adapter.isSkippable(mails.get(start)) || isBefore(mails.get(start), value)));
		return extracted;
	}

	protected boolean isAfter(T first, T second) {
		int comparison = adapter.getComparator().compare(first, second);

		log.v("is after " + first + ", " + second + " = " + comparison + " means " + (comparison > 0));

		return comparison > 0;
	}


	private boolean isBefore(T first, T second) {
		return adapter.getComparator().compare(first, second) < 0;
	}

	/**
	 * Returns true if any id matched, any run was removed, or the adapter's total count equals the
	 * received size afterwards. With an empty list the ENTITY strategy trims tails and returns
	 * true before onMergeStart, while the ID strategy proceeds with the empty list.
	 */
	public boolean merge(List<T> received) {
		boolean result;
		MergeStrategy<T> strategy = createStrategy();
		if (received.size() == 0 && strategy.handleEmptyCollection()) {
			return true;
		}
		try {
			adapter.onMergeStart(received);

			List<T> correspondingEntities = strategy.getCorrespondingRange(received);

			result = mergeWithStrategy(strategy, received, correspondingEntities);
		} finally {
			adapter.onMergeEnd();
		}

		return result;
	}

	private boolean isEntityRange() {
		return getAdapter().getRange() == Range.ENTITY;
	}

	private boolean mergeWithStrategy(MergeStrategy<T> strategy, List<T> received, List<T> correspondingEntities) {
		boolean result;
		// The ENTITY strategy reads received.get(0) here, which is reachable only because empty
		// input was already handled in merge.
		strategy.removeTopTail(received);
		result = mergeLists(received, correspondingEntities);

		strategy.removeBottomTail(received);

		// The counts returned by the strategy are not used here; only the adapter side effects
		// matter.
		strategy.countRemovedInside(received);

		if (!result) {
			// Fallback example: a total count of 10 and 10 received entities yields true even if
			// no id matched.
			if (adapter.getTotalCount() - received.size() == 0) {
				result = true;
			}
		}
		return result;
	}
	
	// Walks both lists in order, reporting inserted, changed, unchanged and removed entities to the adapter
	private boolean mergeLists(List<T> received, List<T> correspondingEntities) {
		// i0 walks received, i1 walks the stored list; inserts and removals change the stored list
		// in place, so i1 is moved to match.
		int i1 = 0;
		boolean result = false;
		for (int i0 = 0; i0 < received.size(); i0++) {
			T entity0 = received.get(i0);
			// Once the stored side is exhausted, each remaining received entity is appended;
			// Math.min clamps i1, which can run past the size after the skip branch below.
			if (!(i0 < correspondingEntities.size()) || !(i1 < correspondingEntities.size())) {
				insertAt(correspondingEntities, Math.min(i1, correspondingEntities.size()), entity0);
				i1++;
				continue;
			}
			T entity1 = correspondingEntities.get(i1);
			// Skippable stored entities are stepped over and never compared, changed or removed.
			while (adapter.isSkippable(entity1) && correspondingEntities.size() > ++i1) {
				entity1 = correspondingEntities.get(i1);
			}

			// If skipping ran off the end, i0-- retries the same received entity and i1++ makes
			// the next pass take the append branch.
			if (i1 >= correspondingEntities.size()) {
				i0--;
				i1++;
				continue;
			}

			if (entity0.getId().equals(entity1.getId())) {
				result = true;
				if (!entity0.equals(entity1)) {
					adapter.onItemChanged(entity0, entity1, i1);
				} else {
					adapter.onItemUnchanged(entity0, entity1, i1);
				}
			} else {
				// Example: stored [b,d], received [a,b]; a is not after b, so a is inserted at 0,
				// the stored list becomes [a,b,d], and i1 ends at 1, where b then matches by id.
				if (!isAfter(entity0, entity1)) {
					insertAt(correspondingEntities, i1, entity0);
					
				} else {
					// The stored run that sorts before entity0 is absent from the received page.
					// Both indices step back so that, after the increments, entity0 is compared
					// again with whatever now sits at i1. Example: stored [a,b,d], received [d]
					// removes [a,b] at 0, then d matches d.
					List<T> removed = extractRun(correspondingEntities, entity0, i1);
					adapter.onItemsRemoved(removed, i1);
					i1--;
					i0--;
					result = true;
				}
			}

			i1++;
		}
		return result;
	}


	private MergeStrategy<T> createStrategy() {
		if (isEntityRange()) {
			return new EntityMergeStrategy();
		} else {
			return new IdMergeStrategy();
		}
	}

	/**
	 * Inserts into the local list before notifying, so the index reported to the adapter matches
	 * the list the walk continues on.
	 */
	private void insertAt(List<T> correspondingEntities, int at, T element) {
		correspondingEntities.add(at, element);
		adapter.onItemInserted(element, at);
	}

	/**
	 * ENTITY-range adapters rely on the abstract entity methods; ID-range adapters must override
	 * the by-id and key methods, which otherwise throw UnsupportedOperationException.
	 */
	public abstract static class MergeAdapter<ID, T extends Identifier<?>> {

		private final Comparator<T> comparator;

		public abstract int removeTopEntity(T entity);

		public int removeTopById(ID id) {
			throw new UnsupportedOperationException();
		}

		public abstract List<T> getRangeByEntities(T first, T last, List<T> given);

		public List<T> getRangeById(ID topId, ID bottomId) {
			throw new UnsupportedOperationException();
		}

		public abstract int removeBottomEntity(T last);

		public int removeBottomById(ID last) {
			throw new UnsupportedOperationException();
		}

		public int countOutsideRangeById(ID first, ID last, boolean inclusive) {
			throw new UnsupportedOperationException();
		}

		public ID getTopKey() {
			throw new UnsupportedOperationException();
		}

		public ID getBottomKey() {
			throw new UnsupportedOperationException();
		}

		public abstract Range getRange();

		public abstract long getTotalCount();

		public ID getKeyOf(T t) {
			throw new UnsupportedOperationException();
		}

		public boolean isSkippable(T message) {
			return false;
		}

		public Comparator<T> getComparator() {
			return comparator;
		}

		public void onItemsRemoved(List<T> removed, int index) {
		}

		public void onItemInserted(T entity, int index) {
		}

		public void onItemChanged(T obj1, T obj2, int index) {
		}

		public void onItemUnchanged(T obj1, T obj2, int index) {
		}

		public void onMergeStart(List<T> received) {
		}

		public void onMergeEnd() {
		}

		public MergeAdapter() {
			// The default comparator casts to Comparable, so a T that is not Comparable fails with
			// ClassCastException on the first comparison.
			comparator = new Comparator<T>() {
				@Override
				public int compare(T object1, T object2) {
					return compareEntities(object1, object2);
				}

				@SuppressWarnings("unchecked")
				public int compareEntities(T obj1, T obj2) {
					return ((Comparable) obj1).compareTo(obj2);
				}
			};
		}

		public MergeAdapter(Comparator<T> comparator) {
			this.comparator = comparator;
		}
	}

	public enum Range {
		ID,
		ENTITY
	}

	private interface MergeStrategy<T> {
		int removeTopTail(List<T> received);

		boolean handleEmptyCollection();

		int removeBottomTail(List<T> received);

		List<T> getCorrespondingRange(List<T> received);

		int countRemovedInside(List<T> received);
	}

	public class IdMergeStrategy implements MergeStrategy<T> {

		@Override
		public int removeTopTail(List<T> received) {
			int removedTop = 0;
			if (removeTopTail) {
				log.d("remove top tail");
				removedTop = adapter.removeTopById(getTopKey());
				log.d("removedTop: " + removedTop);
			}
			return removedTop;
		}

		private Key getTopKey() {
			return getAdapter().getTopKey();
		}

		@Override
		public int removeBottomTail(List<T> received) {
			int removedBottom = 0;
			if (removeBottomTail) {
				log.d("remove bottom tail");
				removedBottom = adapter.removeBottomById(getBottomKey());
				log.d("removedBottom: " + removedBottom);
			}
			return removedBottom;
		}

		@Override
		public List<T> getCorrespondingRange(List<T> received) {
			log.d("Try to get corresponding range from " + getTopKey() + " to " + getBottomKey());
			return adapter.getRangeById(getTopKey(), getBottomKey());
		}

		private Key getBottomKey() {
			return adapter.getBottomKey();
		}

		@Override
		public int countRemovedInside(List<T> received) {
			// With nothing received, it counts from the top key inclusively; otherwise from the
			// last received entity's key, exclusive, down to the bottom key.
			int onRemovedInside;
			if (received.isEmpty()) {
				onRemovedInside = adapter.countOutsideRangeById(getTopKey(), getBottomKey(), true);
			} else {
				onRemovedInside = adapter.countOutsideRangeById(adapter.getKeyOf(received.get(received.size() - 1)), getBottomKey(), false);
			}
			return onRemovedInside;
		}

		@Override
		public boolean handleEmptyCollection() {
			return false;
		}
	}

	public class EntityMergeStrategy implements MergeStrategy<T> {

		@Override
		public boolean handleEmptyCollection() {
			log.d("received empty collection");

			if(removeTopTail) {
				// Empty input passes null as the boundary entity, so adapter implementations must
				// accept null in both remove methods.
				adapter.removeTopEntity(null);
			}
			if(removeBottomTail) {
				adapter.removeBottomEntity(null);
			}
			return true;
		}

		@Override
		public int removeTopTail(List<T> received) {
			int removedTop = 0;
			if (removeTopTail) {
				log.d("remove top tail");
				removedTop = adapter.removeTopEntity(received.get(0));
				log.d("removedTop: " + removedTop);
			}
			return removedTop;
		}

		@Override
		public int removeBottomTail(List<T> received) {
			int removedBottom = 0;
			if (removeBottomTail) {
				log.d("remove bottom tail");
				removedBottom = adapter.removeBottomEntity(received.get(received.size() - 1));
				log.d("removedBottom: " + removedBottom);
			}
			return removedBottom;
		}

		@Override
		public List<T> getCorrespondingRange(List<T> received) {
			List<T> correspondingEntities;
			if (received.isEmpty()) {
				log.d("Empty corresponding range");
				correspondingEntities = Collections.emptyList();
			} else {
				T firstItem = received.get(0);
				T lastItem = received.get(received.size() - 1);

				log.d("Try to get corresponding range from " + firstItem + " to " + lastItem);
				correspondingEntities = adapter.getRangeByEntities(firstItem, lastItem, received);
			}
			return correspondingEntities;
		}

		@Override
		public int countRemovedInside(List<T> received) {
			int onRemovedInside = 0;

			// Always 0.
			return onRemovedInside;
		}
	}
}
