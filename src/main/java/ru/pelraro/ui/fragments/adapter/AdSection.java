/*
 * Holds one ad section: a numeric id fixed at construction, a display name, an expanded flag and
 * two banner lists filled separately. The getters return the live lists, so callers that modify
 * them change the section. hasHighlight looks only at the main banner list, while
 * hasHighlightBanners only checks whether the separate highlight list is non-empty.
 */
package ru.pelraro.ui.fragments.adapter;

import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "Section", logLevel = Level.V)
public class AdSection {

    private static final Log log = Log.getLog(AdSection.class);
    private List<NativeAppwallBanner> banners = new ArrayList<>();
    private ArrayList<NativeAppwallBanner> highlightBanners = new ArrayList<>();
    private boolean expanded;
    private final int sectionId;
    private String name;

    public AdSection(int sectionId) {
        this.sectionId = sectionId;
    }

    public List<NativeAppwallBanner> getBanners() {
        return banners;
    }

    public void addBanner(NativeAppwallBanner banner) {
        banners.add(banner);
    }

    public int getSectionId() {
        return sectionId;
    }

    public ArrayList<NativeAppwallBanner> getHighlightBanners() {
        return highlightBanners;
    }

    public void addHighlightBanner(NativeAppwallBanner banner) {
        highlightBanners.add(banner);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setExpanded(boolean value) {
        this.expanded = value;
    }

    /**
     * Returns true when any banner is both item-highlighted and requires a category highlight; an
     * empty list gives false. The loop never stops early and ORs the result over every banner.
     */
    public boolean hasHighlight() {
        boolean result = false;
        for (NativeAppwallBanner banner : banners) {
            result |= banner.isItemHighlight() && banner.isRequireCategoryHighlight();
        }
        return result;
    }

    /**
     * Compares expanded, both banner lists and the name, but not sectionId, so two sections with
     * different ids and the same contents are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof AdSection))
            return false;

        AdSection that = (AdSection) o;

        if (expanded != that.expanded)
            return false;
        if (highlightBanners != null ? !highlightBanners.equals(that.highlightBanners) : that.highlightBanners != null)
            return false;
        if (banners != null ? !banners.equals(that.banners) : that.banners != null)
            return false;
        if (name != null ? !name.equals(that.name) : that.name != null)
            return false;

        return true;
    }

    /**
     * Combines the same four fields that equals compares, so equal sections have equal hashes; a
     * null name counts as 0.
     */
    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (expanded ? 1 : 0);
        result = 31 * result + (banners != null ? banners.hashCode() : 0);
        result = 31 * result + (highlightBanners != null ? highlightBanners.hashCode() : 0);
        return result;
    }

    public boolean hasHighlightBanners() {
        return !highlightBanners.isEmpty();
    }
}
