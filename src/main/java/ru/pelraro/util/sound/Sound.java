/*
 * Contract for a serializable sound: its queueing flags and a setUp that may return null.
 */
package ru.pelraro.util.sound;

import android.content.Context;
import android.support.annotation.Nullable;

import java.io.Serializable;

public interface Sound extends Serializable{

    boolean isSkippable();

    boolean isInterruptable();

    @Nullable
    Playable setUp(Context context);
}
