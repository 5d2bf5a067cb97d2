// Stand-in for the emojicon keyboard library (github.ankushsachdeva.emojicon, a fork not on Maven Central), under
// the names the code uses: one sticker, its code (the image address that goes into the text) and the name of
// its pack (b()).
package github.ankushsachdeva.emojicon;

public class t {
    private final String code;
    private final String packName;

    public t(String code, String packName) {
        this.code = code;
        this.packName = packName;
    }

    public String a() {
        return code;
    }

    public String b() {
        return packName;
    }
}
