/*
 * Builds a pager over the attachment holders from the intent, which here means at most the one in
 * "visible_attachments", and passes the letter's account, id and sender to each page. The toolbar
 * title follows the selected page. A tap on any page toggles immersive mode, which hides the
 * toolbar and tells the current page through ImmerseEffectHolder.
 */
package ru.pelraro.ui.attachmentsgallery;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.ui.AccessActivity;

/**
 * The attachments of a letter, one page each. It opens on the attachment handed in
 * "visible_attachments"; a tap on the page hides and shows the bars.
 */
public class AttachmentGalleryActivity extends AccessActivity {

    /**
     * Where the attachment's thumbnail was on the letter screen, for the opening animation: its
     * place and size in the window, and the part of it that was visible.
     */
    public static class PreviewInfo implements Serializable {
        private static final long serialVersionUID = 4083815917314573905L;

        public int startX;
        public int startY;
        public int width;
        public int height;
        public int left;
        public int top;
        public int right;
        public int bottom;
    }

    private AttachPagerAdapter<?> adapter;
    private Toolbar toolbar;
    /**
     * Starts false, so the bars show on opening; the value is not kept across recreation.
     */
    private boolean immersed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attachment_gallery_activity);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        List<AbstractAttachHolder> holders = new ArrayList<>();
        // Without this extra the pager has no pages, and the title is left unset.
        AbstractAttachHolder visible = (AbstractAttachHolder) getIntent().getSerializableExtra("visible_attachments");
        if (visible != null) {
            holders.add(visible);
        }
        ViewPager pager = (ViewPager) findViewById(R.id.attach_pager);
        adapter = new AttachPagerAdapter<>(getSupportFragmentManager(), holders,
                getIntent().getStringExtra("mail_account"), getIntent().getStringExtra("mail_id"),
                getIntent().getStringExtra("from"), getAccessorFragment());
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle(position);
            }
        });
        // The page listener fires only on a change, so the first page's title is set by hand.
        updateTitle(0);
        // The pager never calls its own click listener, so each page added takes the tap itself.
        pager.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View page) {
                page.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles: the first tap hides the bars and the next one shows them again.
                        setImmersed(!immersed);
                    }
                });
            }

            @Override
            public void onChildViewRemoved(View parent, View page) {
            }
        });
    }

    private void updateTitle(int position) {
        List<AbstractAttachHolder> attachments = adapter.getAttachments();
        // Guards an empty list: position 0 with no attachments sets no title.
        if (position < attachments.size()) {
            toolbar.setTitle(attachments.get(position).getAttachName());
        }
    }

    private void setImmersed(boolean immersed) {
        this.immersed = immersed;
        toolbar.setVisibility(immersed ? View.GONE : View.VISIBLE);
        // Only the current page is told; pages that are not current at that moment keep their
        // previous state.
        Object current = adapter.getCurrentFragment();
        if (current instanceof ImmerseEffectHolder) {
            ((ImmerseEffectHolder) current).onImmerseChanged(immersed);
        }
    }
}
