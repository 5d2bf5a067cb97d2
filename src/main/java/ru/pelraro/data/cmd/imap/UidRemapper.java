/*
 * Keeps a map from source to destination folder-and-UID pairs, built from parallel lists. It then
 * translates UIDs through that map while keeping the caller's local id.
 */
package ru.pelraro.data.cmd.imap;

import com.sun.mail.imap.AppendUID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class UidRemapper {
    private final Map<FullUid, FullUid> mapping = new HashMap<FullUid, FullUid>();

    public UidRemapper() {
    }

    public void addMapping(List<FullUid> src, List<FullUid> dst) {
        // The lists pair up by index, so unequal sizes throw before any entry is added.
        if (src.size() != dst.size()) {
            throw new IllegalArgumentException();
        }
        for (int i=0; i<src.size(); i++) {
            FullUid s = src.get(i);
            FullUid t = dst.get(i);
            // Keys and values are stored with local id 0, and remap builds its lookup key the same
            // way.
            mapping.put(new FullUid(s.getFolder(), 0, s.getUid()),
                    new FullUid(t.getFolder(), 0, t.getUid()));
        }
    }

    public List<FullUid> toUidsFromAppend(String folderName, AppendUID[] auids) {
        List<FullUid> uids = new ArrayList<FullUid>(auids.length);
        for (AppendUID auid : auids) {
            // Only each AppendUID's uid is used. The folder comes from the given name.
            uids.add(new FullUid(folderName, 0, auid.uid));
        }
        return uids;
    }

    public List<FullUid> toUidsFromLongs(String folderName, long[] ids) {
        List<FullUid> uids = new ArrayList<FullUid>(ids.length);
        for (long id : ids) {
            uids.add(new FullUid(folderName, 0, id));
        }
        return uids;
    }

    public void merge(UidRemapper other) {
        // Entries from the other remapper overwrite any equal keys already here.
        mapping.putAll(other.mapping);
    }

    public FullUid remap(FullUid from) {
        FullUid result = mapping.get(new FullUid(from.getFolder(), 0, from.getUid()));
        // Example: the mapping (A, 5)→(B, 9) turns (A, local 42, 5) into (B, local 42, 9). An
        // unmapped UID returns null.
        return result!=null ? new FullUid(result.getFolder(), from.getLocalId(), result.getUid()) : result;
    }
}
