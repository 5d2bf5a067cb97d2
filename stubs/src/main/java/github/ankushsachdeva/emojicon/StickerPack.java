// Stand-in for the emojicon keyboard library (github.ankushsachdeva.emojicon, a fork not on Maven Central), under
// the names the code uses: a sticker pack, its name (getName()), icon (getIcon()) and stickers (getStickers()).
package github.ankushsachdeva.emojicon;

import java.util.Collections;
import java.util.List;

public class StickerPack {
    private final String name;
    private final String icon;
    private final List<Sticker> stickers;

    public StickerPack(String name, String icon, List<Sticker> stickers) {
        this.name = name;
        this.icon = icon;
        this.stickers = Collections.unmodifiableList(stickers);
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }
}
