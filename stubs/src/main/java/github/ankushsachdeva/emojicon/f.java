// Stand-in for the emojicon keyboard library (github.ankushsachdeva.emojicon, a fork not on Maven Central), under
// the names the code uses: the soft keyboard watch; f.a hears the keyboard height, f.d hears the soft keyboard
// open (a(height)) and close (a()).
package github.ankushsachdeva.emojicon;

public final class f {
    private f() {
    }

    public interface a {
        void a(int height);
    }

    public interface d {
        void a(int keyboardHeight);

        void a();
    }
}
