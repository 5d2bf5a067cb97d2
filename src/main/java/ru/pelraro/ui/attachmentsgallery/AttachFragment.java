/*
 * Shows one gallery attachment with its name, its formatted size and two buttons that hand open
 * and share events to the access provider. Each event saves the attachment for the letter named in
 * the arguments; once files are saved, it starts a chooser built by FileIntentBuilder.
 * SaveAsAttachEvent saves into a chosen folder instead. newInstance picks ImageFragment for
 * pictures, which reuses this page and these arguments. Page selection and immersive mode arrive
 * through the selection and immerse callbacks.
 */
package ru.pelraro.ui.attachmentsgallery;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.mail.R;

import java.io.File;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.ui.Selectable;
import ru.pelraro.ui.fragments.mailbox.MailboxBaseFragment;
import ru.pelraro.ui.fragments.mailbox.SaveAllAttachesEvent;

/**
 * One attachment of the gallery: its name and size, with open and share. The attachment comes in
 * the "attach_holder" argument, its letter in "mail_id", "mail_account" and "from".
 */
public class AttachFragment extends MailboxBaseFragment implements Selectable, ImmerseEffectHolder, InteractionNotifier {

    /**
     * Null until setInteractionListener is called; subclasses reach it through
     * getInteractionListener.
     */
    @Nullable
    private InteractionNotifier.Listener interactionListener;
    /**
     * True between onPageSelected and onPageDeselected.
     */
    private boolean selected;

    /**
     * A picture gets the picture page; anything else this one.
     */
    public static AttachFragment newInstance(Bundle args) {
        // A missing holder, a missing attachment or a null content type gives the plain page.
        // Example: "Image/JPEG" lowercases to "image/jpeg" and gives ImageFragment;
        // "application/pdf" gives AttachFragment.
        AbstractAttachHolder holder = (AbstractAttachHolder) args.getSerializable("attach_holder");
        AttachInformation attach = holder != null ? holder.getAttach() : null;
        String contentType = attach != null ? attach.getContentType() : null;
        // A MIME type is of any case: an IMAP server gives "IMAGE/PNG".
        AttachFragment fragment = contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("image/")
                ? new ImageFragment() : new AttachFragment();
        // Both page kinds get the same arguments, so the getters below work for either.
        fragment.setArguments(args);
        return fragment;
    }

    public AttachInformation getAttach() {
        // Read afresh from the arguments on every call; the page needs "attach_holder" to be set.
        return ((AbstractAttachHolder) getArguments().getSerializable("attach_holder")).getAttach();
    }

    protected String getMailId() {
        return getArguments().getString("mail_id");
    }

    /**
     * The letter's sender, which names its attachments' folder (AttachmentHelper).
     */
    protected String getFrom() {
        return getArguments().getString("from");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.attach_gallery_page, container, false);
        AttachInformation attach = getAttach();
        ((TextView) view.findViewById(R.id.attach_name)).setText(attach.getFullName());
        ((TextView) view.findViewById(R.id.attach_size)).setText(Formatter.formatFileSize(inflater.getContext(), attach.getFileSizeInBytes()));
        view.findViewById(R.id.attach_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click becomes an event run by the access provider; the event saves the file,
                // and its onSuccessComplete opens it.
                getAccessProvider().execute(new OpenAttachEvent(AttachFragment.this));
            }
        });
        view.findViewById(R.id.attach_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAccessProvider().execute(new ShareAttachEvent(AttachFragment.this));
            }
        });
        return view;
    }

    public void onPageSelected() {
        selected = true;
        // The options menu is asked for only once the page is selected; deselecting does not
        // withdraw it.
        setHasOptionsMenu(true);
    }

    public void onPageDeselected() {
        selected = false;
    }

    public boolean isPageSelected() {
        return selected;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public void onImmerseChanged(boolean immersed) {
        // A change that arrives while the view is absent is skipped, not remembered.
        View view = getView();
        if (view != null) {
            // Immersive mode hides the actions block; the name and size stay visible.
            view.findViewById(R.id.attach_actions).setVisibility(immersed ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void setInteractionListener(InteractionNotifier.Listener listener) {
        interactionListener = listener;
    }

    @Nullable
    protected InteractionNotifier.Listener getInteractionListener() {
        return interactionListener;
    }

    /**
     * Saves the attachment into the folder given, and says where it went.
     */
    public static class SaveAsAttachEvent extends SaveAllAttachesEvent<AttachFragment> {

        private static final long serialVersionUID = 3529786523085201672L;

        public SaveAsAttachEvent(AttachFragment fragment) {
            // Passes a null directory, so the folder is left to the save event.
            this(fragment, null);
        }

        public SaveAsAttachEvent(AttachFragment fragment, @Nullable String directory) {
            // The attachment, mail id and sender are read from the fragment now, so it must
            // already have its arguments.
            super(fragment, Collections.singletonList(fragment.getAttach()), fragment.getMailId(), fragment.getFrom(), directory);
        }
    }

    /**
     * Saves the attachment, then offers it to another app to send on.
     */
    public static class ShareAttachEvent extends SaveAllAttachesEvent<AttachFragment> {

        private static final long serialVersionUID = -8014213734561729103L;
        private final String mimeType;

        public ShareAttachEvent(AttachFragment fragment) {
            super(fragment, Collections.singletonList(fragment.getAttach()), fragment.getMailId(), fragment.getFrom(), null);
            // The content type is copied into the event at creation, so the intent built after
            // saving uses this attachment's type.
            mimeType = fragment.getAttach().getContentType();
        }

        @Override
        public void onSuccessComplete(@NonNull AttachFragment fragment, String path, Map<String, File> files) {
            // Nothing starts when no file was saved or the fragment has no activity any more; with
            // one attachment, the first file is the only one.
            if (!files.isEmpty() && fragment.getActivity() != null) {
                fragment.startActivity(new FileIntentBuilder(fragment.getActivity(), mimeType)
                        .createSendIntent(files.values().iterator().next()));
            }
        }
    }

    /**
     * Saves the attachment, then opens it in an app that shows its kind.
     */
    public static class OpenAttachEvent extends SaveAllAttachesEvent<AttachFragment> {

        private static final long serialVersionUID = 4471125826361047735L;
        private final String mimeType;

        public OpenAttachEvent(AttachFragment fragment) {
            super(fragment, Collections.singletonList(fragment.getAttach()), fragment.getMailId(), fragment.getFrom(), null);
            mimeType = fragment.getAttach().getContentType();
        }

        @Override
        public void onSuccessComplete(@NonNull AttachFragment fragment, String path, Map<String, File> files) {
            // Same guards as sharing: the view intent opens the first, and only, saved file.
            if (!files.isEmpty() && fragment.getActivity() != null) {
                fragment.startActivity(new FileIntentBuilder(fragment.getActivity(), mimeType)
                        .createViewIntent(files.values().iterator().next()));
            }
        }
    }
}
