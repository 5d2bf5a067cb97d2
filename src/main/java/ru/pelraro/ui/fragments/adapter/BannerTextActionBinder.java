/*
 * Sets a string resource and a click listener on the label of a labeled banner holder. It is
 * created through create, configured by chaining withTextRes, and applied in bind.
 */
package ru.pelraro.ui.fragments.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.View;

public class BannerTextActionBinder
		implements BannerAction<BannersAdapter.LabeledBannerHolder>
{
	private View.OnClickListener clickListener;

	@StringRes
	private int textRes;

	public static BannerTextActionBinder create()
	{
		return new BannerTextActionBinder();
	}

	private BannerTextActionBinder()
	{
	}

	public BannerTextActionBinder withTextRes(@StringRes int textRes)
	{
		this.textRes = textRes;
		return this;
	}

	@Override
	public void bind(@NonNull BannersAdapter.LabeledBannerHolder holder)
	{
		final BannersAdapter.LabeledBannerHolder labeledBannerHolder = holder;
		// setText with an int resolves a string resource, so textRes must be a valid @StringRes id
		// and must not be the default 0.
		labeledBannerHolder.labelView.setText(textRes);
		labeledBannerHolder.labelView.setOnClickListener(clickListener);
	}
}
