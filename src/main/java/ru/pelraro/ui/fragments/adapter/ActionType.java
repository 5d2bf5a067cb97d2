/*
 * Lists the four kinds of ad click and, for each, the callback to run and the ads manager query
 * used to track it. Plain clicks go to onClick and deep-link clicks to onDeepLinkClick. Banner
 * kinds query with getAdsForLocation, while card kinds use loadAdsForLocation.
 */
package ru.pelraro.ui.fragments.adapter;

import android.support.annotation.NonNull;

import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.logic.content.AccessQueryBuilder;
import ru.pelraro.logic.content.AdsManager;

public enum ActionType {
	ON_BANNER_CLICK {
		@Override
		public <T> T doAction(@NonNull ActionCallbacks<T> callbacks) {
			return callbacks.onClick();
		}

		@Override
		public AccessQueryBuilder<? extends AccessQueryBuilder<?>> getTracker(AdsManager adsManager, AdLocation.Type ltype) {
			return adsManager.getAdsForLocation(ltype);
		}
	},
	ON_BANNER_DEEP_LINK_CLICK {
		@Override
		public <T> T doAction(@NonNull ActionCallbacks<T> callbacks) {
			return callbacks.onDeepLinkClick();
		}

		@Override
		public AccessQueryBuilder<? extends AccessQueryBuilder<?>> getTracker(AdsManager adsManager, AdLocation.Type ltype) {
			return adsManager.getAdsForLocation(ltype);
		}
	},
	ON_CARD_CLICK {
		@Override
		public <T> T doAction(@NonNull ActionCallbacks<T> callbacks) {
			return callbacks.onClick();
		}

		@Override
		public AccessQueryBuilder<? extends AccessQueryBuilder<?>> getTracker(AdsManager adsManager, AdLocation.Type ltype) {
			return adsManager.loadAdsForLocation(ltype);
		}
	},
	ON_CARD_DEEP_LINK_CLICK {
		@Override
		public <T> T doAction(@NonNull ActionCallbacks<T> callbacks) {
			return callbacks.onDeepLinkClick();
		}

		@Override
		public AccessQueryBuilder<? extends AccessQueryBuilder<?>> getTracker(AdsManager adsManager, AdLocation.Type ltype) {
			return adsManager.loadAdsForLocation(ltype);
		}
	};

	/**
	 * The caller supplies one handler per click style, and doAction picks which one runs and
	 * returns its result.
	 */
	public interface ActionCallbacks<T> {
		T onClick();
		T onDeepLinkClick();
	}

    public abstract <T> T doAction(@NonNull ActionCallbacks<T> actions);

	/**
	 * Banner and card constants differ only in which ads manager method builds the query for the
	 * given location type.
	 */
	public abstract AccessQueryBuilder<? extends AccessQueryBuilder<?>> getTracker(AdsManager adsManager, AdLocation.Type ltype);
}
