// Stand-in for the emojicon keyboard library (github.ankushsachdeva.emojicon, a fork not on Maven Central), under
// the names the code uses: told when a sticker is put into the text.
package github.ankushsachdeva.emojicon;

public interface OnStickerInsertedListener {
    void onStickerInserted(Sticker sticker);
}
