/*
 * Remembers the last hash stored for each key and reports whether a new hash differs from it, with
 * a flag set by the first put and reset by clear.
 */
package ru.pelraro.utils.datastructures;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Хранилище хэшей по ключам
 */
public class HashStorage<T extends Serializable> implements Serializable {
    private static final long serialVersionUID = 157608552470875039L;

    private final HashMap<T, Integer> mHashes = new HashMap<T, Integer>();
    private boolean mIsInit;

    public boolean putIfHasNotEqualHash(T fullFolderName, int hash) {
        if( !mIsInit )
            mIsInit = true;
        Integer previous = mHashes.get(fullFolderName);
        // True for a new key or a changed hash, and the new hash is stored either way; e.g.
        // storing 5 and then 5 again gives false, then 7 gives true.
        boolean result = !(previous != null && previous == hash);
        mHashes.put(fullFolderName, hash);
        return result;
    }

    public boolean isInitialized() {
        return mIsInit;
    }

    public void clear() {
        mHashes.clear();
        mIsInit = false;
    }
}
