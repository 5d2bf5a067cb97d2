// Stand-in for a switch that the code calls in ShortcutBadger under the name a_2.a(boolean) (set on beta builds)
// and that ShortcutBadger 1.1.22 from Maven Central does not have: the flag is kept, nothing else changes.
package me.leolin.shortcutbadger;

public final class a_2 {
    private static volatile boolean enabled;

    private a_2() {
    }

    public static void a(boolean value) {
        enabled = value;
    }
}
