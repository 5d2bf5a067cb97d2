// Stand-in for the emojicon keyboard library (github.ankushsachdeva.emojicon, a fork not on Maven Central), under
// the names the code uses: a sticker pack, its name (a()), icon (b()) and stickers (c()).
package github.ankushsachdeva.emojicon;

import java.util.Collections;
import java.util.List;

public class v {
    private final String name;
    private final String icon;
    private final List<t> stickers;

    public v(String name, String icon, List<t> stickers) {
        this.name = name;
        this.icon = icon;
        this.stickers = Collections.unmodifiableList(stickers);
    }

    public String a() {
        return name;
    }

    public String b() {
        return icon;
    }

    public List<t> c() {
        return stickers;
    }
}
