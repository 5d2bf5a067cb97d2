// Stand-in for the emojicon keyboard library (github.ankushsachdeva.emojicon, a fork not on Maven Central), under
// the names the code uses: where the sticker packs come from.
package github.ankushsachdeva.emojicon;

import java.util.List;

public interface StickerPackSource {
    List<StickerPack> getStickerPacks();
}
