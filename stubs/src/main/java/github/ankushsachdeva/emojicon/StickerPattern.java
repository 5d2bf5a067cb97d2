// Stand-in for the emojicon keyboard library (github.ankushsachdeva.emojicon, a fork not on Maven Central), under
// the names the code uses: getPattern() is the pattern of a sticker in the text (the sticker's image address).
package github.ankushsachdeva.emojicon;

import java.util.regex.Pattern;

public final class StickerPattern {
    private static final Pattern STICKER = Pattern.compile("https?://\\S+?\\.(?:png|gif|jpe?g|webp)", Pattern.CASE_INSENSITIVE);

    private StickerPattern() {
    }

    public static Pattern getPattern() {
        return STICKER;
    }
}
