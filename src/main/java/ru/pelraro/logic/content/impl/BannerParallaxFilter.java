/*
 * Filters banner contents by choosing, for every ads provider, the parallax images nearest in size
 * to the mail list size in portrait and in landscape orientation, and storing those picks on the
 * provider. filter walks each content's banners and providers and calls selectParallaxImages on
 * each provider. It keeps a content when some provider got an image and the largest close
 * timestamp among those banners stays zero. Contents where no provider had any image are returned
 * only when nothing qualified. Equality and hashing look only at the mail list size.
 */
package ru.pelraro.logic.content.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

import ru.pelraro.data.cmd.database.CollectionFilter;
import ru.pelraro.data.entities.AdsParallaxImage;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.logic.content.Advertising;

public class BannerParallaxFilter implements CollectionFilter<BannersContent> {
    private final Advertising.MailListSize mailListSize;

    public BannerParallaxFilter(Advertising.MailListSize mailListSize) {
        this.mailListSize = mailListSize;
    }

    @Override
    public Collection<BannersContent> filter(Collection<BannersContent> bannerContents) {
        // Two result lists: matched contents that have not been closed, and the fallback contents
        // where no provider had an image. A content with an image but a positive close timestamp
        // goes into neither list and is dropped.
        Collection<BannersContent> arrangedc = new ArrayList<>();
        Collection<BannersContent> defaultActionBannerContents = new ArrayList<>();
        for (BannersContent bannerContent : bannerContents) {
            boolean hasAdsProvider = false;
            long alreadyCloseTimestamp = 0;
            for (AdvertisingBanner b : bannerContent.getBanners()) {
                Collection<AdsProvider> adsProviders = b.getAdsProviders();
                for (AdsProvider ap : adsProviders) {
                    if (selectParallaxImages(ap)) {
                        hasAdsProvider = true;
                        // The maximum starts at 0, so a single banner with a positive close
                        // timestamp excludes the whole content.
                        alreadyCloseTimestamp = Math.max(alreadyCloseTimestamp, b.getCloseTimestamp());
                    }
                }
                // The collection written back is the same one whose providers were just updated in
                // place.
                b.setAdsProviders(adsProviders);
            }
            if (hasAdsProvider) {
                if (alreadyCloseTimestamp == 0) {
                    arrangedc.add(bannerContent);
                }
            } else {
                defaultActionBannerContents.add(bannerContent);
            }
        }
        // The fallback list is used only when no content qualified. For example, if every content
        // was closed, the contents without images are returned.
        return arrangedc.isEmpty() ? defaultActionBannerContents : arrangedc;
    }

    private boolean selectParallaxImages(AdsProvider adsProvider) {
        AdsParallaxImage portraitImage = null;
        double portraitDistance = Double.MAX_VALUE;
        AdsParallaxImage landscapeImage = null;
        double landscapeDistance = Double.MAX_VALUE;
        // Strict comparisons keep the first image on ties. An empty image list leaves both picks
        // null, so the method returns false.
        for (AdsParallaxImage pi : adsProvider.getParallaxImages()) {
            double pd = computeDistance(pi.getWidth(), pi.getHeight());
            // Swapping width and height measures the image against the target size rotated to
            // landscape.
            double ld = computeDistance(pi.getHeight(), pi.getWidth());
            if (pd < portraitDistance) {
                portraitDistance = pd;
                portraitImage = pi;
            }
            if (ld < landscapeDistance) {
                landscapeDistance = ld;
                landscapeImage = pi;
            }
        }
        adsProvider.setCurrentParallaxPortraitImage(portraitImage);
        adsProvider.setCurrentParallaxLandscapeImage(landscapeImage);
        return portraitImage != null || landscapeImage != null;
    }

    /**
     * Euclidean distance to the mail list size. For a size of 100x200, an image of 120x180 scores
     * sqrt(20²+20²) ≈ 28.3 as portrait and computeDistance(180, 120) = sqrt(80²+80²) ≈ 113.1 as
     * landscape.
     */
    private double computeDistance(int width, int height) {
        return Math.sqrt(Math.pow(width - mailListSize.getWidth(), 2.0) +
                Math.pow(height - mailListSize.getHeight(), 2.0));
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BannerParallaxFilter filter = (BannerParallaxFilter) o;
        return Objects.equals(mailListSize, filter.mailListSize);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mailListSize);
    }
}
