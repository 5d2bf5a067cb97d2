// Stand-in for the emojicon keyboard library (github.ankushsachdeva.emojicon, a fork not on Maven Central), under
// the names the code uses: one sticker, its code (getCode(), the image address that goes into the text) and the
// name of its pack (getPackName()).
package github.ankushsachdeva.emojicon;

public class Sticker {
    private final String code;
    private final String packName;

    public Sticker(String code, String packName) {
        this.code = code;
        this.packName = packName;
    }

    public String getCode() {
        return code;
    }

    public String getPackName() {
        return packName;
    }
}
