// Stand-in for HockeyApp's CrashManagerListener (HockeySDK): shouldAutoUploadCrashes() is whether to send crashes
// without asking, getUserID() the user id, getContact() the contact, getDescription() the description.
package net.hockeyapp.android;

public abstract class CrashManagerListener {
    public boolean shouldAutoUploadCrashes() {
        return false;
    }

    public String getUserID() {
        return null;
    }

    public String getContact() {
        return null;
    }

    public String getDescription() {
        return null;
    }
}
