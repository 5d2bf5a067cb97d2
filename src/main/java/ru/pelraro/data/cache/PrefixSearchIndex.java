/*
 * Word index over a Patricia trie: each key string is normalized, lowercased and split on
 * whitespace, and the item is filed in the bucket of every resulting word. getAllForKey returns
 * every bucket whose word starts with the prefix, so a partial word finds all items holding a word
 * that begins with it. Removal splits the key the same way and deletes buckets that become empty,
 * and snapshot fills a new trie from the current buckets.
 */
package ru.pelraro.data.cache;

import android.support.annotation.Nullable;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.collections4.trie.PatriciaTrie;

import ru.pelraro.data.cmd.database.SearchLocalCommand;

public class PrefixSearchIndex<V extends Comparable<V>> implements MultiMap<String, V> {
    private static Pattern WHITESPACE = Pattern.compile("\\s+");

    private PatriciaTrie<SortedUniqueList<V>> trie = new PatriciaTrie<>();

    /**
     * The prefix is not lowercased here while stored words are, so callers pass a lowercase
     * prefix; for example, "he" returns the buckets for both "hello" and "help".
     */
    @Override
    public Collection<SortedUniqueList<V>> getAllForKey(String prefix) {
        return prefixMatches(prefix);
    }

    @Override
    public void remove(String key, V item) {
        removeEntry(key, item);
    }

    @Override
    public V add(String key, V item) {
        return indexEntry(key, item);
    }

    @Override
    @Nullable
    public List<V> getValues(String key) {
        return getBucket(key);
    }

    @Override
    public MultiMap<String, V> copy() {
        return snapshot();
    }

    public PrefixSearchIndex() {
    }

    /**
     * Builds a new bucket from each of the source's buckets and puts it into this instance's own
     * trie.
     */
    private PrefixSearchIndex(PatriciaTrie<SortedUniqueList<V>> trie) {
        for (Map.Entry<String,SortedUniqueList<V>> e : trie.entrySet()){
            this.trie.put(e.getKey(), new SortedUniqueList<>(e.getValue()));
        }
    }

    /**
     * An empty key indexes nothing and returns null; otherwise the item itself is returned.
     */
    public V indexEntry(String key, V item) {
        if (!key.isEmpty()) {
            String entrySearchKey = SearchLocalCommand.normalizeQuery(key);
            String[] searchKeys = WHITESPACE.split(entrySearchKey.toLowerCase());
            for (String sKey : searchKeys) {
                SortedUniqueList<V> bucket = getBucket(sKey);
                if (bucket == null) {
                    bucket = new SortedUniqueList<>();
                    trie.put(sKey, bucket);
                }
                bucket.add(item);
            }
            return item;
        } else {
            return null;
        }
    }

    @Nullable
    public SortedUniqueList<V> getBucket(String sKey) {
        return trie.get(sKey);
    }

    /**
     * Keys are lowercased here as they are when indexing, so mixed-case words find their bucket.
     */
    public void removeEntry(String key, V item) {
        String entrySearchKey = SearchLocalCommand.normalizeQuery(key);
        String[] searchKeys = WHITESPACE.split(entrySearchKey.toLowerCase());
        for (String sKey : searchKeys) {
            SortedUniqueList<V> bucket = getBucket(sKey);
            if (bucket != null) {
                bucket.remove(item);
                if (bucket.isEmpty()) {
                    trie.remove(sKey);
                }
            }
        }
    }

    @Override
    public Set<String> keys() {
        return trie.keySet();
    }

    @Override
    public Collection<SortedUniqueList<V>> values() {
        return trie.values();
    }

    @Override
    public void clear() {
        trie.clear();
    }

    /**
     * prefixMap returns a view of the trie, so the returned buckets follow later changes to it.
     */
    public Collection<SortedUniqueList<V>> prefixMatches(String prefix) {
        return trie.prefixMap(prefix).values();
    }

    @SuppressWarnings(value = "unchecked")
    public MultiMap<String, V> snapshot() {
        return new PrefixSearchIndex<>(this.trie);
    }
}
