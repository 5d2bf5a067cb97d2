/*
 * Detects Java serialization: a transient field is not written and its initializer does not run on
 * reading, so a read-back copy reports wasSerialized as true.
 */
package ru.pelraro.logic.content;

import java.io.Serializable;

/**
 * Put into a saved state to tell, on restore, whether the state was really serialized: the
 * transient mark is lost by serialization and stays while the Bundle is only held in memory.
 */
public class SerializationDetector implements Serializable {
    private static final long serialVersionUID = 1L;

    private transient boolean inMemory = true;

    public boolean wasSerialized() {
        return !inMemory;
    }
}
