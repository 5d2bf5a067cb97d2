/*
 * Presents one ad banner that can be served by several ad providers. The constructor builds one
 * AdBanner per provider, then advances the banner's current provider until that binder reports
 * isClickable or no provider is left. Binding, visibility and source-name calls go to the binder
 * of the current provider. Through AdsDataListener, a data change rebinds and tells the parent
 * listener. A data reset unbinds and either moves to the next provider and notifies the load
 * listener, or, when none is left, tells the parent and logs an analytics event.
 */
package ru.pelraro.ui.fragments.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsContext;
import ru.pelraro.analytics.AnalyticsLoggers;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdvertisingBanner;

public class MultiProviderBannerBinder extends AdBanner implements AdsDataListener
{
	/**
	 * Keyed by AdsProvider in a HashMap, so two providers that are equal share one entry and the
	 * later binder replaces the earlier one.
	 */
	private final Map<AdsProvider, AdBanner> providerBinders = new HashMap<>();

	private AdsDataListener parentBinder;

	private BannerLoadListener loadListener;

	public MultiProviderBannerBinder(Context context,
			@Nullable Activity activity, AdvertisingBanner banner,
			AdLocation.Type type)
	{
		super(context, banner, type);
		// The map has to be filled before advanceToReady, because currentBinder looks up the
		// current provider in it.
		createProviderBinders(context, activity, banner, type);
		advanceToReady(banner);
	}

	public void setParentBinder(AdsDataListener parentBinder)
	{
		this.parentBinder = parentBinder;
	}

	public void setLoadListener(BannerLoadListener loadListener)
	{
		this.loadListener = loadListener;
	}

	@Override
	public void onHolderBound(BannersAdapter.BannerHolder holder)
	{
		super.onHolderBound(holder);
		currentBinder().onHolderBound(holder);
	}

	// moves through the providers until the current binder is ready or none are left
	private void advanceToReady(AdvertisingBanner banner)
	{
		// If no provider is selected yet, the first moveToNext selects one. Otherwise the current
		// one is tried first.
		boolean hasNext = banner.getCurrentProvider() == null ? banner.moveToNext() : true;
		while (!currentBinder().isClickable() && hasNext)
		{
			hasNext = banner.moveToNext();
		}
	}

	private void createProviderBinders(Context context,
			@Nullable Activity activity, AdvertisingBanner banner,
			AdLocation.Type type)
	{
		for (AdsProvider provider : getBanner().getAdsProviders())
		{
			AdsProvider.Type providerType = provider.getType();
			final AdBanner binder;
			if (provider.getBannerType() == AdsProvider.BannerType.PARALLAX)
			{
				binder = providerType.getBinderFactory()
						.createParallaxBannerBinder(context, banner, type);
			}
			else
			{
				// Non-parallax binders also get this object, which implements AdsDataListener.
				// Parallax binders are created without it.
				binder = providerType.getBinderFactory()
						.createBannerBinder(context, activity, banner, type,
								this);
			}
			providerBinders.put(provider, binder);
		}
	}

	@Override
	protected void onBind()
	{
		currentBinder().setTrackingEnabled(isTrackingEnabled());
		currentBinder().bind(getHolder());
	}

	@Override
	protected void unbind()
	{
		// The current provider's binder is released before the base class unbinds its own state.
		currentBinder().unbind();
		super.unbind();
	}

	@Override
	protected String getSourceName()
	{
		return currentBinder().getSourceName();
	}

	@Override
	public boolean shouldShow()
	{
		return currentBinder().shouldShow();
	}

	private AdBanner currentBinder()
	{
		AdsProvider currentProvider = getBanner().getCurrentProvider();
		// Returns null when the current provider has no entry in the map.
		return providerBinders.get(currentProvider);
	}

	@Override
	public void onUnbind()
	{
		super.onUnbind();
		currentBinder().onUnbind();
	}

	@Override
	public void onDataChanged()
	{
		// Rebinds only while a holder is attached, but the parent listener is told about the
		// change either way.
		if (getHolder() != null)
		{
			currentBinder().setTrackingEnabled(isTrackingEnabled());
			currentBinder().bind(getHolder());
		}
		notifyParentShown();
	}

	@Override
	public void onDataReset()
	{
		// A reset with no holder attached does nothing: the provider is not advanced and no
		// listener is called.
		if (getHolder() != null)
		{
			unbind();
			// If another provider exists, the load listener is told so the banner can be bound
			// again with it. Otherwise the parent is asked to move on and an error event is
			// logged.
			if (getBanner().moveToNext())
			{
				notifyLoadListener();
			}
			else
			{
				notifyParentNext();
				reportSpinnerError();
			}
		}
	}

	private void notifyLoadListener()
	{
		if (loadListener != null)
		{
			loadListener.onBannerLoaded(this);
		}
	}

	private void notifyParentShown()
	{
		if (parentBinder != null)
		{
			parentBinder.onDataChanged();
		}
	}

	private void notifyParentNext()
	{
		if (parentBinder != null)
		{
			parentBinder.onDataReset();
		}
	}

	@Analytics
	private void reportSpinnerError()
	{
		Context context = getContext();
		Map<String, String> params = new LinkedHashMap<>();
		// The banner index is sent as the "position" parameter. A LinkedHashMap keeps insertion
		// order.
		params.put("position",
				String.valueOf(getBannerIndex()));
		if (!(context instanceof AnalyticsContext))
		{
			AnalyticsLoggers.getLogger(context)
					.logEvent("Ad_Spinner_Error", params);
		}
	}

	@Override
	void onHide()
	{
		currentBinder().onHide();
	}

	@Override
	public boolean canShow()
	{
		return currentBinder().canShow();
	}

	public interface BannerLoadListener
	{
		void onBannerLoaded(MultiProviderBannerBinder binder);
	}
}
