// Stand-in for the emojicon keyboard library (github.ankushsachdeva.emojicon, a fork not on Maven Central), under
// the names the code uses: the keyboard's two tabs.
package github.ankushsachdeva.emojicon;

public enum TabType {
    SMILES,
    STICKERS
}
