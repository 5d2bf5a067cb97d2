// Stand-in for the emojicon keyboard library (github.ankushsachdeva.emojicon, a fork not on Maven Central), under
// the names the code uses: told when the keyboard switches tab.
package github.ankushsachdeva.emojicon;

public interface OnTabChangedListener {
    void onTabChanged(TabType type);
}
