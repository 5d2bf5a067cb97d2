/*
 * PlateStore whose reset also zeroes the show count before the closed flag is cleared and saved.
 */
package ru.pelraro.ui.fragments;

import android.content.Context;

public class ResettablePlateStore extends PlateStore {
    public ResettablePlateStore(Context context, String name) {
        super(context, name);
    }

    @Override
    public void reset() {
        setTimesShown(0);
        super.reset();
    }
}
