// Stand-in for the myTarget ad SDK' NativeAppwallBanner (not used here): one app in the app wall. None is ever
// served here.
package com.my.target.nativeads.banners;

import com.my.target.common.models.ImageData;

public final class NativeAppwallBanner {
    private final String id;
    private final String title;
    private final String description;
    private final ImageData icon;

    NativeAppwallBanner(String id, String title, String description, ImageData icon) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public ImageData getIcon() {
        return icon;
    }

    public ImageData getCrossNotifIcon() {
        return null;
    }

    public boolean isItemHighlight() {
        return false;
    }

    public boolean isRequireCategoryHighlight() {
        return false;
    }

    public boolean isSubItem() {
        return false;
    }
}
