/*
 * Builds the database select command for one piece of advertising content through the visitor
 * callbacks: a location alone yields an interstitial query filtered by content type, while banner
 * info yields a banners query. Banner selection has two stages: query criteria combine the content
 * type with optional rule-name whitelist and category filters, then a filter chain over the loaded
 * banners runs the parallax filter, the optional sender filter and the location filter in that
 * order.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import ru.pelraro.data.cmd.database.AdsCategoryFilter;
import ru.pelraro.data.cmd.database.AdsWhitelistRule;
import ru.pelraro.data.cmd.database.AdvertisingContentInfo;
import ru.pelraro.data.cmd.database.BannerLocationFilter;
import ru.pelraro.data.cmd.database.CompositeCriteria;
import ru.pelraro.data.cmd.database.ContentTypeFilter;
import ru.pelraro.data.cmd.database.CollectionFilter;
import ru.pelraro.data.cmd.database.FilterChain;
import ru.pelraro.data.cmd.database.SelectBannersContent;
import ru.pelraro.data.cmd.database.SelectInterstitial;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.logic.content.Advertising;
import ru.pelraro.logic.content.Interstitial;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "SelectAdvertisingCommandVisitor")
public class SelectAdvertisingCommandVisitor implements AdvertisingContentInfo.AdvertisingContentInfoVisitor<Command<?, ?>> {

	private static final Log LOG = Log.getLog(SelectAdvertisingCommandVisitor.class);
	private final Context context;

	public SelectAdvertisingCommandVisitor(Context context) {
		this.context = context;
	}

	@Override
	public Command<?, ?> visitLocation(AdLocation location) {
		return createInterstitialCommand(location);
	}

	@Override
	public Command<?, ?> visitBanners(AdLocation adLocation, Collection ruleNames, Collection categories,
							   String senderRegex, Advertising.MailListSize parralaxFactor) {

		return createBannersCommand(adLocation, ruleNames, categories, senderRegex, parralaxFactor);
	}

	public Command<?, ?> createInterstitialCommand(AdLocation location) {
		return new SelectInterstitial(context, new ContentTypeFilter<Interstitial>(location.getType(), Interstitial.class));
	}

	public Command<?, ?> createBannersCommand(AdLocation adLocation, Collection<String> ruleNames, Collection<MailItemTransactionCategory>
			categories, String senderRegex, Advertising.MailListSize parallaxFactor) {
		CompositeCriteria criteria = new CompositeCriteria(new ContentTypeFilter<BannersContent>(adLocation.getType(),
				BannersContent.class));

		// A null ruleNames or categories leaves that criterion out entirely; an empty collection
		// is still added.
		if (ruleNames != null) {
			criteria.add(new AdsWhitelistRule(ruleNames));
		}
		if (categories != null) {
			criteria.add(new AdsCategoryFilter(categories));
		}

		final FilterChain<BannersContent> filterChain = FilterChain.of(new BannerParallaxFilter
				(parallaxFactor));
		// A null sender skips sender matching, so banners pass whatever their sender pattern.
		if (senderRegex != null) {
			filterChain.add(new BannerSenderFilter(senderRegex));
		}
		filterChain.add(new BannerLocationFilter(adLocation.getFilter()));

		return new SelectBannersContent(context, criteria, filterChain);
	}

	/**
	 * Keeps the banners whose own stored pattern matches the given sender text.
	 */
	private static class BannerSenderFilter implements CollectionFilter<BannersContent> {
		private final String senderRegex;

		BannerSenderFilter(String senderRegex) {
			this.senderRegex = senderRegex;
		}

		@Override
		public Collection<BannersContent> filter(Collection<BannersContent> collection) {
			final Collection<BannersContent> result = new ArrayList<BannersContent>();
			for (BannersContent content : collection) {
				try {
					// Each banner's pattern is compiled on every call, and find accepts a match
					// anywhere in the sender, e.g. pattern "news" accepts sender "daily-news".
					Pattern pattern = Pattern.compile(content.getSenderRegex());
					if (pattern.matcher(senderRegex).find()) {
						result.add(content);
					}
				} catch (PatternSyntaxException e) {
					LOG.w("Cannot compile ads sender pattern " + content.getSenderRegex());
				}
			}
			return result;
		}
	}
}
