// Stand-in for HockeyApp's crash manager listener (HockeyApp SDK, under the names the code uses): h() is whether
// to send crashes without asking, e() the user id, g() the contact, f() the description.
package net.hockeyapp.android;

public abstract class c_2 {
    public boolean h() {
        return false;
    }

    public String e() {
        return null;
    }

    public String g() {
        return null;
    }

    public String f() {
        return null;
    }
}
