/*
 * Binds SelectAdsContentCommand to the Interstitial type. The criteria and the loading are handled
 * by the parent class.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import ru.pelraro.logic.content.Interstitial;

/**
 * Loads the interstitial advertising content that the criteria select (the first by id).
 */
public class SelectInterstitial extends SelectAdsContentCommand<Interstitial> {

    public SelectInterstitial(Context context, AdsContentCriteria criteria) {
        super(context, Interstitial.class, criteria);
    }
}
