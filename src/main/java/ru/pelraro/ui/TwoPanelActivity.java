/*
 * Keeps the header of the chosen letter. Where the layout has a letter panel, it shows that letter
 * in a MailViewFragment beside the list; without a panel, a list click starts the separate reading
 * screen. The header survives recreation through the saved state. On the panel path, each change
 * goes through setHeaderInfo, which resets the reply menu and rebuilds the options menu.
 * updatePanels shows the panel only while a header is held, and action results or the removal of
 * the open letter close it through closeMailView. Both fragments are found again by tag, so a
 * recreated activity reuses the ones the fragment manager restored.
 */
package ru.pelraro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.fragments.mailbox.AbstractMailboxFragment;
import ru.pelraro.ui.fragments.mailbox.MailViewFragment;
import ru.pelraro.ui.fragments.mailbox.MailsAbstractFragment;
import ru.pelraro.ui.fragments.view.RelativeLayoutPosition;
import ru.pelraro.ui.readmail.ReadMailView;
import ru.pelraro.util.log.Log;

/**
 * Base of the screens that show a list and, on a wide screen, the opened letter beside it. The
 * tablet layout holds a letter panel (getMessageFragmentContainer()): a click in the list opens the letter
 * there. The phone layout has none, and the letter opens in its own reading screen. The floating
 * reply menu stands in getReplyMenuContainer() and answers the letter of the panel.
 */
public abstract class TwoPanelActivity extends AccessActivity implements MailViewHost, ActionBarHost, ValueChangeListener,
        ReadMailView, MailViewProvider {

    private static final Log LOG = Log.getLog(TwoPanelActivity.class);

    /**
     * Tags under which the fragment manager keeps the letter panel and the reply menu, so both are
     * found again after recreation rather than added a second time.
     */
    private static final String MAIL_VIEW_TAG = "two_panel_mail_view";
    private static final String REPLY_MENU_TAG = "two_panel_reply_menu";

    /**
     * Header of the letter chosen last. It is the state the panel logic reads, and it is saved
     * across recreation under "two_panel_header_info".
     */
    private HeaderInfo headerInfo;
    /**
     * Cached reply menu; null until getReplyMenuFragment finds or creates it.
     */
    private AbstractMailboxFragment replyMenuFragment;
    /**
     * Remembered so that a letter fragment created later by showMailView starts with the same menu
     * visibility; true until setMailViewMenuVisible changes it.
     */
    private boolean mailViewMenuVisible = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onCreate only takes the header and shows nothing itself; openSelectedMail is what puts a
        // restored header into the panel.
        super.onCreate(savedInstanceState);
        // A push or a link may name the letter to open; after recreation the chosen one comes back.
        headerInfo = savedInstanceState != null
                ? (HeaderInfo) savedInstanceState.getParcelable("two_panel_header_info")
                : (HeaderInfo) getIntent().getParcelableExtra("extra_mail_header_info");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null header is saved too. Since onCreate then reads the bundle and not the intent, a
        // closed panel stays closed after recreation and the intent's letter is not opened again.
        outState.putParcelable("two_panel_header_info", headerInfo);
    }

    /**
     * The container of the letter panel, or null where the layout has a single panel.
     */
    @Nullable
    protected abstract ViewGroup getMessageFragmentContainer();

    /**
     * Creates the floating reply menu, or null when the screen has none.
     */
    @Nullable
    protected abstract AbstractMailboxFragment startSplashScreen();

    /**
     * The view that holds both panels, or null when the layout has no such view.
     */
    @Nullable
    protected abstract RelativeLayoutPosition isErrorPush();

    /**
     * The container of the floating reply menu, or null when the layout has none.
     */
    @Nullable
    protected abstract ViewGroup getReplyMenuContainer();

    /**
     * The list fragment.
     */
    protected abstract MailsAbstractFragment superOnBackPressed();

    /**
     * Whether an action's result took the open letter out of the list, so its panel is closed.
     */
    protected abstract boolean handleResult(RequestCode code, int resultCode, Intent data);

    /**
     * The view at whose bottom end the reply menu stands.
     */
    public abstract View resumeMailView();

    /**
     * Whether a click in the list may open a letter now.
     */
    protected boolean getDomain() {
        // By default clicks pass until the activity is finishing; otherwise onMessageEvent drops
        // them with a log line.
        return !isFinishing();
    }

    /**
     * Told when the chosen letter changes; null when the letter panel was closed.
     */
    protected void onHeaderChanged(HeaderInfo viewHeaderInfo) {
        // The reply menu belonged to the previous letter, so it is reset, and the options menu is
        // rebuilt to match the new letter or its absence.
        AbstractMailboxFragment menu = getReplyMenuFragment();
        if (menu != null) {
            menu.reset();
        }
        supportInvalidateOptionsMenu();
    }

    /**
     * The header kept for the chosen letter; the default keeps the list's own object.
     */
    protected HeaderInfo mapHeaderInfo(HeaderInfo info) {
        return info;
    }

    /**
     * Whether the letter panel has something to show.
     */
    protected boolean isTabletLayout() {
        // The default depends only on a header being held, so after closeMailView it turns false
        // and updatePanels hides the panel.
        return getHeaderInfo() != null;
    }

    /**
     * The letter chosen last, on either layout; null when none was chosen.
     */
    @Nullable
    public HeaderInfo getHeaderInfo() {
        return headerInfo;
    }

    /**
     * The letter open in the letter panel; null on a single panel or when none is open.
     */
    @Nullable
    protected HeaderInfo getSelectedHeaderInfo() {
        // On a phone the header of the reading screen's letter is still held, but no panel shows
        // it, so null is returned instead.
        return hasDetailContainer() ? headerInfo : null;
    }

    protected boolean hasDetailContainer() {
        return getMessageFragmentContainer() != null;
    }

    /**
     * The reply menu fragment, created in its container on first use; null without a container.
     */
    @Nullable
    protected AbstractMailboxFragment getReplyMenuFragment() {
        // A fragment restored after recreation is taken by its tag first, so a second menu is not
        // added.
        if (replyMenuFragment == null) {
            replyMenuFragment = (AbstractMailboxFragment) getSupportFragmentManager().findFragmentByTag(REPLY_MENU_TAG);
        }
        if (replyMenuFragment == null) {
            ViewGroup container = getReplyMenuContainer();
            // Without a container no menu is created and null keeps being returned; if
            // startSplashScreen gives null, each later call tries again.
            replyMenuFragment = container == null ? null : startSplashScreen();
            if (replyMenuFragment != null) {
                // commitAllowingStateLoss lets the menu be added even after the state was saved; a
                // menu lost that way is simply created again by a later call.
                getSupportFragmentManager().beginTransaction()
                        .replace(container.getId(), replyMenuFragment, REPLY_MENU_TAG)
                        .commitAllowingStateLoss();
            }
        }
        return replyMenuFragment;
    }

    @Nullable
    @Override
    public MailViewFragment getMailViewFragment() {
        // Looked up on every call rather than cached, because showMailView replaces the fragment
        // with a new instance for each letter.
        return (MailViewFragment) getSupportFragmentManager().findFragmentByTag(MAIL_VIEW_TAG);
    }

    /**
     * Shows or hides the letter's own menu items (hidden while the list is edited).
     */
    protected void setMailViewMenuVisible(boolean visible) {
        // Kept even when no fragment exists yet, so the next one created by showMailView gets the
        // same visibility.
        mailViewMenuVisible = visible;
        MailViewFragment fragment = getMailViewFragment();
        if (fragment != null) {
            fragment.setMenuVisibility(visible);
        }
    }

    /**
     * Puts the chosen letter into the letter panel unless the panel already shows it.
     */
    protected void openSelectedMail() {
        MailViewFragment fragment = getMailViewFragment();
        // The panel is rebuilt only when its fragment is missing or shows another letter, so a
        // fragment restored for the same letter keeps its state. Example: header id "a" and
        // fragment id "a" means nothing is replaced; fragment null means showMailView runs.
        if (hasDetailContainer() && headerInfo != null
                && (fragment == null || !hasMessage(fragment.getMailMessageId()))) {
            showMailView();
        }
        // Runs in every case, so the panel's visibility follows the header even when nothing was
        // replaced.
        updatePanels();
    }

    @Override
    public void onMessageEvent(MailViewFragment.GetMessageEvent event) {
        if (!getDomain()) {
            LOG.d("letter not opened now: " + event);
            return;
        }
        if (hasDetailContainer()) {
            // The header must be set before showMailView, which builds the new fragment from it.
            setHeaderInfo(event.getHeaderInfo());
            showMailView();
            updatePanels();
        } else {
            // On a phone the header is stored directly and onHeaderChanged is not called; the
            // reading screen is started from the event instead.
            headerInfo = mapHeaderInfo(event.getHeaderInfo());
            startReadingMessageEvent(event, null);
        }
    }

    private void setHeaderInfo(@Nullable HeaderInfo info) {
        // null passes through without mapping, which is how closeMailView clears the selection and
        // tells onHeaderChanged.
        headerInfo = info == null ? null : mapHeaderInfo(info);
        onHeaderChanged(headerInfo);
    }

    private void showMailView() {
        // Callers check hasDetailContainer first, because the panel container's id is needed for
        // the replace below.
        MailViewFragment fragment = MailViewFragment.newInstance(headerInfo);
        // The new fragment takes the remembered visibility, so a letter opened during edit mode
        // keeps its menu hidden.
        fragment.setMenuVisibility(mailViewMenuVisible);
        getSupportFragmentManager().beginTransaction()
                .replace(getMessageFragmentContainer().getId(), fragment, MAIL_VIEW_TAG)
                .commitAllowingStateLoss();
        // The reply menu is attached after the letter fragment is placed; with no menu or no
        // anchor view it stays unattached.
        AbstractMailboxFragment menu = getReplyMenuFragment();
        View anchor = resumeMailView();
        if (menu != null && anchor != null) {
            menu.attachTo(anchor);
        }
    }

    /**
     * Closes the letter panel, as after the letter left the list.
     */
    protected void closeMailView() {
        MailViewFragment fragment = getMailViewFragment();
        if (fragment != null) {
            // The fragment is removed only if present. The header is cleared in any case, so
            // onHeaderChanged(null) still resets the reply menu.
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        setHeaderInfo(null);
        updatePanels();
    }

    /**
     * The letter panel stands only while it has something to show; the list takes the width
     * otherwise.
     */
    private void updatePanels() {
        ViewGroup container = getMessageFragmentContainer();
        if (container != null) {
            // Single-panel layouts return a null container here, so their one panel is never
            // hidden.
            container.setVisibility(isTabletLayout() ? View.VISIBLE : View.GONE);
            RelativeLayoutPosition root = isErrorPush();
            if (root != null) {
                // The root is asked for a new layout so the list takes up or gives back the
                // panel's width.
                root.requestLayout();
            }
        }
    }

    @Override
    protected void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
        // Only a panel can need closing, so handleResult is never asked on a phone. The superclass
        // still receives every result, after any closing.
        if (hasDetailContainer() && handleResult(requestCode, resultCode, data)) {
            closeMailView();
        }
        super.onRequestResult(requestCode, resultCode, data);
    }

    /**
     * Edit mode of the list changes the menu.
     */
    @Override
    public void onValueChanged(boolean value) {
        // The value is not read: entering and leaving edit mode both just rebuild the menu.
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean isLoaded() {
        // Always reports loaded, and showLoading and onRetry are empty, so this host keeps no
        // loading state of its own.
        return true;
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void onRetry() {
    }

    @Override
    public int computeIndex(boolean direction) {
        // The direction is ignored; the same header top margin from resources is returned either
        // way.
        return getResources().getDimensionPixelSize(R.dimen.mailview_header_top_margin);
    }

    @Override
    public boolean hasMessage(String mailId) {
        // False when no letter is chosen or the id is null; otherwise ids are compared with
        // equals. Example: header id "m1" with mailId "m1" gives true, and with "m2" gives false.
        return headerInfo != null && mailId != null && mailId.equals(headerInfo.getMailMessageId());
    }

    /**
     * The letter of the panel opened: the reply menu is offered, disabled in the outbox.
     */
    @Override
    public void openMessage(String mailId) {
        // Events for any letter other than the chosen one are ignored, so an answer for a letter
        // already replaced changes nothing.
        if (hasMessage(mailId)) {
            reloadContent();
            AbstractMailboxFragment menu = getReplyMenuFragment();
            if (menu != null) {
                // headerInfo is non-null here because hasMessage passed.
                menu.setMenuEnabled(!MailBoxFolder.isOutbox(headerInfo.getFolderId()));
                menu.refresh();
            }
        }
    }

    /**
     * A single letter has nothing to page back to.
     */
    @Override
    public void scrollToTop() {
    }

    /**
     * The letter of the panel is shown: it is marked read as on its own reading screen.
     */
    @Override
    public void showError(String mailId) {
        MailViewFragment fragment = getMailViewFragment();
        // Marking waits until the fragment holds the letter's content; with null content the
        // letter is not marked, but the menu is rebuilt either way.
        if (hasMessage(mailId) && fragment != null && fragment.getMessageContent() != null) {
            fragment.markAsReadOnOpen();
        }
        supportInvalidateOptionsMenu();
    }

    @Override
    public void removeMessage(String objectId) {
        // Only removing the letter shown in the panel closes it; removing any other leaves the
        // panel as it is.
        if (hasMessage(objectId)) {
            closeMailView();
        }
    }
}
