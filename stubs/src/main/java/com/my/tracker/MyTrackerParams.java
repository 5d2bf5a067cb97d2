// Stand-in for MyTracker's tracker parameters (the MyTracker SDK, not used here): values are kept and go nowhere.
package com.my.tracker;

public class MyTrackerParams {
    private boolean trackingLaunchEnabled;
    private String[] emails;
    private String[] phones;
    private String[] customUserIds;

    public void setDefaultVendorAppPackage() {
    }

    public void setTrackingLaunchEnabled(boolean enabled) {
        trackingLaunchEnabled = enabled;
    }

    public void setEmails(String[] emails) {
        this.emails = emails;
    }

    public void setPhones(String[] phones) {
        this.phones = phones;
    }

    public void setCustomUserIds(String[] customUserIds) {
        this.customUserIds = customUserIds;
    }
}
