/*
 * Contract for reading and assigning an entity's generated key of type T.
 */
package ru.pelraro.data.entities;

import android.support.annotation.NonNull;

public interface RawId<T> {

    T getGeneratedId();

    void setGeneratedId(@NonNull T id);

}
