/*
 * Records ad banner actions by submitting URL collectors tagged with a statistic action type for
 * the banners identified by the inherited clickIds. The four AccessQueryBuilder overrides only
 * route to the send methods, so a caller using that interface triggers reporting rather than
 * access setup. Every send method returns this for chaining.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;

import java.util.concurrent.ExecutorService;

import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.logic.content.AccessQueryBuilder;
import ru.pelraro.logic.content.UrlCollector;
import ru.pelraro.mailbox.cmd.CommandContext;

public class BannerAdsActions extends BannerAdsRequest {

	@Override
	public AccessQueryBuilder withDefaultProfile() {
		return sendClick();
	}

	@Override
	public AccessQueryBuilder withAllFolders() {
		return sendDeeplinkClick();
	}

	@Override
	public AccessQueryBuilder withFolderAccess() {
		return sendShownOnScroll();
	}

	@Override
	public AccessQueryBuilder withoutAllAccessChecks() {
		return sendClosedByUser();
	}

	public BannerAdsActions(Context context, CommonDataManager dataManager, AdLocation.Type bannerType, ExecutorService
			executor, CommandContext commandContext) {
		super(context, dataManager, bannerType, executor, commandContext);
	}

	@Override
	public BannerAdsRequest sendClick() {
		sendShownOnScroll();
		submitCollector(new UrlCollector.AllBannersUrlCollector(clickIds, AdsStatistic.ActionType.CLICK));
		return this;
	}

	@Override
	public BannerAdsRequest sendDeeplinkClick() {
		sendShownOnScroll();
		submitCollector(new UrlCollector.AllBannersUrlCollector(clickIds, AdsStatistic.ActionType.ONDEEPLINKCLICK));
		return this;
	}

	@Override
	public BannerAdsRequest sendShownOnScroll() {
		submitCollector(new UrlCollector.AllBannersUrlCollector(clickIds, AdsStatistic.ActionType.SHOWNONSCROLL));
		return this;
	}

	@Override
	public BannerAdsRequest sendClosedByUser() {
		for (AdvertisingBanner advertisingBanner : collectBanners()) {
			advertisingBanner.setCloseTimestamp(System.currentTimeMillis());
			getDataManager().updateBanner(advertisingBanner, getSourceOrEmpty());
		}
		submitCollector(new UrlCollector.AllBannersUrlCollector(clickIds, AdsStatistic.ActionType.CLOSEDBYUSER));
		return this;
	}

}
