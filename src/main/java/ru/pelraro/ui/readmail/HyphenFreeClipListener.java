/*
 * Registered on a ClipboardManager, it checks each new primary clip. When the first item's text
 * holds soft hyphens, it puts back a plain-text clip with the same label and those characters
 * stripped.
 */
package ru.pelraro.ui.readmail;

import android.content.ClipData;
import android.content.ClipboardManager;

/**
 * Letters are shown with soft hyphens for line breaking; text copied from them gets its soft
 * hyphens removed, so what is pasted elsewhere is the letter's own text.
 */
public class HyphenFreeClipListener implements ClipboardManager.OnPrimaryClipChangedListener {

    private static final String SOFT_HYPHEN = "\u00AD";

    private final ClipboardManager clipboardManager;

    public HyphenFreeClipListener(ClipboardManager clipboardManager) {
        this.clipboardManager = clipboardManager;
    }

    @Override
    public void onPrimaryClipChanged() {
        ClipData clip = clipboardManager.getPrimaryClip();
        // Empty clips and clips whose first item has no text are left alone; items after the first
        // are never checked.
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return;
        }
        String text = clip.getItemAt(0).getText().toString();
        // Setting the cleaned clip calls this listener again; the second call finds no hyphen.
        if (text.contains(SOFT_HYPHEN)) {
            clipboardManager.setPrimaryClip(ClipData.newPlainText(clip.getDescription().getLabel(),
                    text.replace(SOFT_HYPHEN, "")));
        }
    }
}
