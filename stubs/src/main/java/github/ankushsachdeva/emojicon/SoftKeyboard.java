// Stand-in for the emojicon keyboard library (github.ankushsachdeva.emojicon, a fork not on Maven Central), under
// the names the code uses: the soft keyboard watch; OnKeyboardHeightChangedListener hears the keyboard height,
// OnSoftKeyboardOpenCloseListener hears the soft keyboard open (onKeyboardOpen(height)) and close (onKeyboardClose()).
package github.ankushsachdeva.emojicon;

public final class SoftKeyboard {
    private SoftKeyboard() {
    }

    public interface OnKeyboardHeightChangedListener {
        void onKeyboardHeightChanged(int height);
    }

    public interface OnSoftKeyboardOpenCloseListener {
        void onKeyboardOpen(int keyboardHeight);

        void onKeyboardClose();
    }
}
