/*
 * Builds ad views for several ad networks, with one nested factory per network. It is Serializable
 * and each implementation declares a fixed serialVersionUID. No implementation supports all four
 * methods; unsupported ones throw UnsupportedOperationException, so a caller must only ask a
 * factory for what it supports. Every factory builds list banners, but only the first one builds
 * parallax banners, three build interstitials and one builds read-email banners. One factory
 * extends the first and overrides its banner and parallax methods.
 */
package ru.pelraro.ui.fragments.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import java.io.Serializable;

import ru.pelraro.MailApplication;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.logic.content.Interstitial;
import ru.pelraro.ui.fragments.FacebookInterstitialAd;
import ru.pelraro.ui.fragments.FlurryInterstitialAd;
import ru.pelraro.ui.fragments.mailbox.InterstitialsView;

public interface AdsBinderFactory extends Serializable {
	/**
	 * Implementations differ in which arguments they use: the first ignores adsDataListener, and
	 * all but the first two ignore activity.
	 */
	AdBanner createBannerBinder(Context context, @Nullable Activity activity, AdvertisingBanner adsItem, AdLocation.Type ltype,
			AdsDataListener adsDataListener);

    AdBanner createParallaxBannerBinder(Context context, AdvertisingBanner adsItem, AdLocation.Type ltype);

	AdapterCallbacks createInterstitialsBinder(FragmentActivity activity, Interstitial item, InterstitialsView mailboxView);

	AdvertisingView createReadEmailBannerBinder(@NonNull Context context, @NonNull AdvertisingBanner adsItem);

	class PubNative implements AdsBinderFactory {

        /**
         * A fixed serialVersionUID keeps serialized instances readable across builds as long as
         * the class stays compatible.
         */
        private static final long serialVersionUID = -575445202243779121L;

        @Override
        public AdBanner createBannerBinder(Context context, @Nullable Activity activity, AdvertisingBanner adsItem, AdLocation.Type ltype, AdsDataListener adsDataListener) {
            // Passes the activity but not adsDataListener to the presenter.
            return new BannerPresenter(context, activity, adsItem, ltype);
        }

        @Override
        public AdBanner createParallaxBannerBinder(Context context, AdvertisingBanner adsItem, AdLocation.Type ltype) {
            return new ParallaxBannerBinder(context, adsItem, ltype);
        }

        @Override
		public AdapterCallbacks createInterstitialsBinder(FragmentActivity activity, Interstitial item, InterstitialsView mailboxView) {
			// This factory cannot create interstitials; calling it throws.
			throw new UnsupportedOperationException("not yet");
		}

		@Override
		public AdvertisingView createReadEmailBannerBinder(@NonNull Context context, @NonNull AdvertisingBanner adsItem) {
			throw new UnsupportedOperationException();
		}
    }

    /**
     * Inherits the interstitial and read-email methods from its parent, both of which throw, and
     * overrides banners to use a presenter that takes the listener.
     */
    class PubNativeCarousel extends PubNative {

        private static final long serialVersionUID = -6151680291668848666L;

        @Override
        public AdBanner createBannerBinder(Context context, @Nullable Activity activity, AdvertisingBanner adsItem, AdLocation.Type ltype, AdsDataListener adsDataListener) {
            return new DisclaimerBannerPresenter(context, activity, adsItem, ltype, adsDataListener);
        }

        @Override
        public AdBanner createParallaxBannerBinder(Context context, AdvertisingBanner adsItem, AdLocation.Type ltype) {
            // Parallax banners, the parent's one distinctive feature, throw here.
            throw new UnsupportedOperationException();
        }
    }

	class Facebook implements AdsBinderFactory {

        private static final long serialVersionUID = 2169036309959738412L;

        @Override
        public FacebookBannerBinder createBannerBinder(Context context, @Nullable Activity activity, AdvertisingBanner adsItem, AdLocation.Type ltype, AdsDataListener adsDataListener) {
            return new FacebookBannerBinder(context, adsItem, ltype, adsDataListener);
        }

        @Override
        public AdBanner createParallaxBannerBinder(Context context, AdvertisingBanner adsItem, AdLocation.Type ltype) {
            throw new UnsupportedOperationException();
        }

        @Override
		public AdapterCallbacks createInterstitialsBinder(FragmentActivity activity, Interstitial item, InterstitialsView mailboxView) {
			// Passes the application context rather than the activity itself.
			return new FacebookInterstitialAd(activity.getApplicationContext(), item, mailboxView);
		}

		@Override
		public AdvertisingView createReadEmailBannerBinder(@NonNull Context context, @NonNull AdvertisingBanner adsItem) {
			throw new UnsupportedOperationException();
		}
    }

	class Google implements AdsBinderFactory {

        private static final long serialVersionUID = -5692829579597641244L;

		@Override
		public GoogleBannerBinder createBannerBinder(Context context, @Nullable Activity activity, AdvertisingBanner adsItem, AdLocation.Type ltype, AdsDataListener adsDataListener) {
			return new GoogleBannerBinder(context, adsItem, ltype, adsDataListener);
		}

		@Override
		public AdapterCallbacks createInterstitialsBinder(FragmentActivity activity, Interstitial item, InterstitialsView mailboxView) {
			return new GoogleInterstitialAd(activity.getApplicationContext(), item, mailboxView);
		}

		@Override
		public AdvertisingView createReadEmailBannerBinder(@NonNull Context context, @NonNull AdvertisingBanner adsItem) {
			// Requires the application object to be MailApplication, otherwise the cast throws
			// ClassCastException. The binder gets its ads manager from the application's data
			// manager.
			MailApplication application = (MailApplication) context.getApplicationContext();
			return new GoogleReadEmailBannerBinder(context, application.getDataManager().getAdsManager(), adsItem);
		}

        @Override
        public AdBanner createParallaxBannerBinder(Context context, AdvertisingBanner adsItem, AdLocation.Type ltype) {
            throw new UnsupportedOperationException();
        }
    }

	class Flurry implements AdsBinderFactory {

        private static final long serialVersionUID = 9041814566935462596L;

        @Override
		public AdBanner createBannerBinder(Context context, @Nullable Activity activity, AdvertisingBanner adsItem, AdLocation.Type ltype, AdsDataListener adsDataListener) {
			return new FlurryBannerBinder(context, adsItem, ltype, adsDataListener);
		}

        @Override
        public AdBanner createParallaxBannerBinder(Context context, AdvertisingBanner adsItem, AdLocation.Type ltype) {
            throw new UnsupportedOperationException();
        }

        @Override
		public AdapterCallbacks createInterstitialsBinder(FragmentActivity activity, Interstitial item, InterstitialsView mailboxView) {
			// Unlike the other interstitial factories, this one passes the activity itself rather
			// than its application context.
			return new FlurryInterstitialAd(activity, item, mailboxView);
		}

		@Override
		public AdvertisingView createReadEmailBannerBinder(@NonNull Context context, @NonNull AdvertisingBanner adsItem) {
			throw new UnsupportedOperationException();
		}
    }

    class MyTarget implements AdsBinderFactory {

        private static final long serialVersionUID = 295238352876757059L;

        @Override
        public AdBanner createBannerBinder(Context context, @Nullable Activity activity, AdvertisingBanner adsItem, AdLocation.Type ltype, AdsDataListener adsDataListener) {
            // The activity argument is not passed on, so this presenter only sees the plain
            // context.
            return new MyTargetPresenter(context, adsItem, ltype, adsDataListener);
        }

        @Override
        public AdapterCallbacks createInterstitialsBinder(FragmentActivity activity, Interstitial item, InterstitialsView mailboxView) {
            throw new UnsupportedOperationException("not supported yet");
        }

        @Override
        public AdvertisingView createReadEmailBannerBinder(@NonNull Context context, @NonNull AdvertisingBanner adsItem) {
            throw new UnsupportedOperationException("not supported yet");
        }

        @Override
        public AdBanner createParallaxBannerBinder(Context context, AdvertisingBanner adsItem, AdLocation.Type ltype) {
            throw new UnsupportedOperationException();
        }
    }
}
