// Stand-in for the emojicon keyboard library (github.ankushsachdeva.emojicon, a fork not on Maven Central), under
// the names the code uses: the emoji and sticker keyboard. It is shown and hidden in the container handed to
// attach(ViewGroup), under the text; the smiles tab puts emoji into the edit text, the stickers tab shows the
// current pack's stickers and puts a sticker's address into the text. isShown() is whether it shows, toggle()
// toggles it, hide() hides it, detach() lets go of the views; selectTab, selectPage and selectStickerPack pick the
// tab, the page and the pack; getStickerPacks() lists the packs; OnVisibilityChangedListener hears it show
// (onShown()) and hide (onHidden()).
package github.ankushsachdeva.emojicon;

import android.graphics.Rect;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

public class EmojiKeyboard {
    private static final String[] SMILES = {
            "\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE09", "\uD83D\uDE0A", "\uD83D\uDE0D", "\uD83D\uDE18",
            "\uD83D\uDE1C", "\uD83D\uDE0E", "\uD83D\uDE22", "\uD83D\uDE21", "\uD83D\uDC4D", "\u2764\uFE0F"};

    private OnStickerInsertedListener stickerListener;
    private SoftKeyboard.OnSoftKeyboardOpenCloseListener keyboardListener;
    private SoftKeyboard.OnKeyboardHeightChangedListener paddingListener;
    private OnVisibilityChangedListener visibilityListener;
    private OnTabChangedListener tabListener;
    private ImageLoader imageLoader;
    private StickerPackSource packSource;
    private EmojiEditText editText;
    private ViewGroup container;
    private View panel;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardWatch;
    private boolean keyboardOpen;
    private boolean shown;
    private TabType tab = TabType.SMILES;
    private int page;

    public interface OnVisibilityChangedListener {
        void onShown();

        void onHidden();
    }

    public void setOnStickerInsertedListener(OnStickerInsertedListener listener) {
        stickerListener = listener;
    }

    public void setOnSoftKeyboardOpenCloseListener(SoftKeyboard.OnSoftKeyboardOpenCloseListener listener) {
        keyboardListener = listener;
    }

    public void setOnKeyboardHeightChangedListener(SoftKeyboard.OnKeyboardHeightChangedListener listener) {
        paddingListener = listener;
    }

    public void setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        visibilityListener = listener;
    }

    public void setOnTabChangedListener(OnTabChangedListener listener) {
        tabListener = listener;
    }

    public void setImageLoader(ImageLoader loader) {
        imageLoader = loader;
    }

    public void setStickerPackSource(StickerPackSource source) {
        packSource = source;
    }

    public void setEditText(EmojiEditText text) {
        editText = text;
    }

    public void attach(ViewGroup parent) {
        detach();
        container = parent;
        keyboardWatch = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                watchKeyboard();
            }
        };
        container.getViewTreeObserver().addOnGlobalLayoutListener(keyboardWatch);
    }

    public List<StickerPack> getStickerPacks() {
        List<StickerPack> packs = packSource == null ? null : packSource.getStickerPacks();
        return packs == null ? Collections.<StickerPack>emptyList() : packs;
    }

    public boolean hasStickerPack(String packName) {
        return indexOf(packName) >= 0;
    }

    public void selectStickerPack(String packName) {
        int index = indexOf(packName);
        if (index >= 0) {
            selectPage(index);
        }
    }

    public void selectPage(int index) {
        page = index;
        rebuild();
    }

    public void selectTab(TabType type) {
        tab = type;
        rebuild();
        if (tabListener != null) {
            tabListener.onTabChanged(type);
        }
    }

    public boolean isShown() {
        return shown;
    }

    public void toggle() {
        if (shown) {
            hide();
        } else {
            show();
        }
    }

    public void hide() {
        if (!shown) {
            return;
        }
        shown = false;
        if (panel != null && container != null) {
            container.removeView(panel);
        }
        panel = null;
        if (visibilityListener != null) {
            visibilityListener.onHidden();
        }
    }

    public void detach() {
        hide();
        if (container != null && keyboardWatch != null) {
            container.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardWatch);
        }
        container = null;
        keyboardWatch = null;
    }

    private void show() {
        shown = true;
        rebuild();
        if (visibilityListener != null) {
            visibilityListener.onShown();
        }
    }

    private int indexOf(String packName) {
        List<StickerPack> packs = getStickerPacks();
        for (int index = 0; index < packs.size(); index++) {
            if (packs.get(index).getName().equals(packName)) {
                return index;
            }
        }
        return -1;
    }

    private void watchKeyboard() {
        if (container == null) {
            return;
        }
        View root = container.getRootView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int keyboardHeight = root.getHeight() - visible.bottom;
        boolean open = keyboardHeight > root.getHeight() / 5;
        if (open != keyboardOpen) {
            keyboardOpen = open;
            if (keyboardListener != null) {
                if (open) {
                    keyboardListener.onKeyboardOpen(keyboardHeight);
                } else {
                    keyboardListener.onKeyboardClose();
                }
            }
        }
    }

    private void rebuild() {
        if (!shown || container == null) {
            return;
        }
        if (panel != null) {
            container.removeView(panel);
        }
        LinearLayout row = new LinearLayout(container.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        if (tab == TabType.SMILES) {
            for (final String smile : SMILES) {
                TextView key = new TextView(container.getContext());
                key.setText(smile);
                key.setTextSize(28);
                key.setPadding(12, 12, 12, 12);
                key.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        insert(smile);
                    }
                });
                row.addView(key);
            }
        } else {
            List<StickerPack> packs = getStickerPacks();
            if (!packs.isEmpty()) {
                int size = (int) (64 * container.getResources().getDisplayMetrics().density);
                for (final Sticker sticker : packs.get(Math.min(Math.max(page, 0), packs.size() - 1)).getStickers()) {
                    ImageView key = new ImageView(container.getContext());
                    key.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                    if (imageLoader != null) {
                        imageLoader.loadImage(size, size, sticker.getCode(), key, null);
                    }
                    key.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            insert(" " + sticker.getCode() + " ");
                            if (stickerListener != null) {
                                stickerListener.onStickerInserted(sticker);
                            }
                        }
                    });
                    row.addView(key);
                }
            }
        }
        HorizontalScrollView scroller = new HorizontalScrollView(container.getContext());
        scroller.addView(row);
        panel = scroller;
        container.addView(panel);
    }

    private void insert(String text) {
        if (editText == null) {
            return;
        }
        Editable editable = editText.getText();
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        editable.replace(Math.min(start, end), Math.max(start, end), text);
    }
}
