// Stand-in for the emojicon keyboard library (github.ankushsachdeva.emojicon, a fork not on Maven Central), under
// the names the code uses: the emoji and sticker keyboard. It is shown and hidden in the container handed to
// a(ViewGroup), under the text; the smiles tab puts emoji into the edit text, the stickers tab shows the current
// pack's stickers and puts a sticker's address into the text. e() is whether it shows, f() toggles it, d() hides it,
// b() lets go of the views; a(TabType), a(int) and b(pack) pick the tab, the page and the pack; a() lists the packs;
// e.g hears it show (a()) and hide (b()).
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

public class e {
    private static final String[] SMILES = {
            "\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE09", "\uD83D\uDE0A", "\uD83D\uDE0D", "\uD83D\uDE18",
            "\uD83D\uDE1C", "\uD83D\uDE0E", "\uD83D\uDE22", "\uD83D\uDE21", "\uD83D\uDC4D", "\u2764\uFE0F"};

    private i stickerListener;
    private f.d keyboardListener;
    private f.a paddingListener;
    private g visibilityListener;
    private d tabListener;
    private c imageLoader;
    private w packSource;
    private EmojiEditText editText;
    private ViewGroup container;
    private View panel;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardWatch;
    private boolean keyboardOpen;
    private boolean shown;
    private TabType tab = TabType.SMILES;
    private int page;

    public interface g {
        void a();

        void b();
    }

    public void a(i listener) {
        stickerListener = listener;
    }

    public void a(f.d listener) {
        keyboardListener = listener;
    }

    public void a(f.a listener) {
        paddingListener = listener;
    }

    public void a(g listener) {
        visibilityListener = listener;
    }

    public void a(d listener) {
        tabListener = listener;
    }

    public void a(c loader) {
        imageLoader = loader;
    }

    public void a(w source) {
        packSource = source;
    }

    public void a(EmojiEditText text) {
        editText = text;
    }

    public void a(ViewGroup parent) {
        b();
        container = parent;
        keyboardWatch = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                watchKeyboard();
            }
        };
        container.getViewTreeObserver().addOnGlobalLayoutListener(keyboardWatch);
    }

    public List<v> a() {
        List<v> packs = packSource == null ? null : packSource.a();
        return packs == null ? Collections.<v>emptyList() : packs;
    }

    public boolean a(String packName) {
        return indexOf(packName) >= 0;
    }

    public void b(String packName) {
        int index = indexOf(packName);
        if (index >= 0) {
            a(index);
        }
    }

    public void a(int index) {
        page = index;
        rebuild();
    }

    public void a(TabType type) {
        tab = type;
        rebuild();
        if (tabListener != null) {
            tabListener.a(type);
        }
    }

    public boolean e() {
        return shown;
    }

    public void f() {
        if (shown) {
            d();
        } else {
            show();
        }
    }

    public void d() {
        if (!shown) {
            return;
        }
        shown = false;
        if (panel != null && container != null) {
            container.removeView(panel);
        }
        panel = null;
        if (visibilityListener != null) {
            visibilityListener.b();
        }
    }

    public void b() {
        d();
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
            visibilityListener.a();
        }
    }

    private int indexOf(String packName) {
        List<v> packs = a();
        for (int index = 0; index < packs.size(); index++) {
            if (packs.get(index).a().equals(packName)) {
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
                    keyboardListener.a(keyboardHeight);
                } else {
                    keyboardListener.a();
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
            List<v> packs = a();
            if (!packs.isEmpty()) {
                int size = (int) (64 * container.getResources().getDisplayMetrics().density);
                for (final t sticker : packs.get(Math.min(Math.max(page, 0), packs.size() - 1)).c()) {
                    ImageView key = new ImageView(container.getContext());
                    key.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                    if (imageLoader != null) {
                        imageLoader.a(size, size, sticker.a(), key, null);
                    }
                    key.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            insert(" " + sticker.a() + " ");
                            if (stickerListener != null) {
                                stickerListener.a(sticker);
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
