/*
 * Hands out ids derived from hash codes, skipping any id already issued or reserved.
 */
package ru.pelraro.data.cmd.imap;

import java.util.Set;
import java.util.TreeSet;

class UniqueIdGenerator {

    private Set<Long> usedIds = new TreeSet<>();

    public long nextUniqueId(Object object) {
        long id = Math.abs(object.hashCode());
        // Linear probing: two objects hashing to 42 get 42, then 43.
        while (usedIds.contains(id)) {
            ++id;
        }
        usedIds.add(id);
        return id;
    }

    public void reserveIds(long... ids) {
        for (long id : ids) {
            usedIds.add(id);
        }
    }
}
