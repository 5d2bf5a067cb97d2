/*
 * Declares the advertising repository: load and statistics requests, placement lookup, and
 * per-screen visit counting that decides how often banners appear. Screen keeps a visit counter in
 * SharedPreferences under its storage key. visited increments that counter, and shouldShow
 * compares it with the banner frequency. AdsLoader is a chainable request that takes a listener
 * and is then executed.
 */
package ru.pelraro.logic.content;

import android.content.SharedPreferences;

import java.util.List;

import ru.pelraro.data.cmd.database.AdvertisingContentInfo;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.data.entities.BannersContent;

public interface AdsManager extends Repository<AdvertisingContent<?>, AdvertisingContentInfo> {

  enum Screen {
    READ_EMAIL("read_email_counter") {
      @Override
      public void visited(SharedPreferences preferences) {
        // Increments the stored counter. If the counter passes Long.MAX_VALUE and wraps to a
        // negative value, it restarts at 1.
        long visitsCount = preferences.getLong(getStorageKey(), 0) + 1;
        if (visitsCount < 0) {
          visitsCount = 1;
        }
        preferences.edit().putLong(getStorageKey(), visitsCount).apply();
      }

      @Override
      public boolean shouldShow(SharedPreferences preferences, BannersContent bannersContent) {
        long visitsCount = preferences.getLong(getStorageKey(), 0);
        // A frequency of 0 means the banner shows every time. Otherwise it shows when the count is
        // a multiple of the frequency: with frequency 3 it shows on visits 3, 6 and 9, and also at
        // count 0 before any visit.
        return bannersContent.getFrequency() == 0 || visitsCount % bannersContent.getFrequency() == 0;
      }
    };

    /**
     * Preference key under which this screen's visit counter is stored.
     */
    private String mStorageKey;

    Screen(String storageKey) {
      mStorageKey = storageKey;
    }

    public abstract void visited(SharedPreferences preferences);

    public abstract boolean shouldShow(SharedPreferences preferences, BannersContent bannersContent);

    public String getStorageKey() {
      return mStorageKey;
    }
  }

  AdsLoader<Void, ?> createRequest(AdvertisingContentInfo request);

  ParamSetter getPlacement(String placement);

  AccessQueryBuilder<? extends AccessQueryBuilder<?>> sendStatistics(List<AdsStatistic> statisticses);

  AccessQueryBuilder<? extends AccessQueryBuilder<?>> getAdsForLocation(AdLocation.Type location);

  void onScreenVisited(Screen screen);

  boolean shouldShowScreen(Screen screen, BannersContent bannersContent);

  AccessQueryBuilder<? extends AccessQueryBuilder<?>> loadAdsForLocation(AdLocation.Type adLocation);

  interface AdsCallback {
    void onSuccess(AdvertisingContent<?> content);

    void onError();
  }

  /**
   * Self-typed builder: T is the concrete loader type, so withListener and the AccessChecks
   * methods return it for chaining. execute declares AccessibilityException.
   */
  interface AdsLoader<R, T extends AdsLoader<R, ?>> extends AccessChecks<T> {
    T withListener(AdsCallback callback);

    R execute() throws AccessibilityException;
  }
}
