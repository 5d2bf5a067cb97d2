/*
 * Callback that fills one kind of banner holder when a registry dispatches to it.
 */
package ru.pelraro.ui.fragments.adapter;

import android.support.annotation.NonNull;

public interface BannerAction<T extends BannersAdapter.BannerHolder>
{
	void bind(@NonNull T holder);
}
