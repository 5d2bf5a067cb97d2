/*
 * Inflates a floating reply button whose tap toggles State.expanded and shows or hides the reply,
 * reply-all and forward actions. Each action first collapses the menu, then goes to the host
 * activity: as FloatingMenuListener when the host implements it, otherwise as ContentListener.
 * Both listeners are picked up in onAttach and dropped in onDetach. menuVisible, menuEnabled, the
 * expanded flag and the optional anchor are kept in fields and reach the views only through
 * update. update returns early while no view exists, so values set before onCreateView take effect
 * once the view is built. setMenuVisible and setMenuEnabled change only fields; the views follow
 * at the next update, hide or refresh.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

/**
 * The floating reply menu of the reading screens: a button that opens the actions reply, reply
 * all and forward, which the host activity carries out. The host shows the menu once there is a
 * letter to answer and may disable it (in the outbox, say). Reply all is offered only where
 * canReply() allows it.
 */
public class AbstractMailboxFragment extends MailboxBaseFragment {

    /**
     * The reading screen of one letter, which answers the shown letter.
     */
    public interface FloatingMenuListener {
        void onReplyClick();

        void onReplyAllClick();

        void onPageSettledForward();
    }

    /**
     * The thread screen, which answers the letter selected in the thread.
     */
    public interface ContentListener {
        void hideReplyMenu();

        void updateReplyMenu();

        void onForward();
    }

    /**
     * Whether the menu's actions are open.
     */
    public static class State {
        /**
         * Changed only inside this fragment: toggled by the main button, and cleared by hide and
         * whenever the menu is hidden or disabled.
         */
        private boolean expanded;

        public boolean isVisible() {
            return expanded;
        }
    }

    private final State state = new State();
    /**
     * Both flags start true, so a freshly built menu is shown and usable until the host says
     * otherwise.
     */
    private boolean menuVisible = true;
    private boolean menuEnabled = true;
    private View rootView;
    private View actionsView;
    private View replyAllButton;
    @Nullable
    private View anchor;
    private FloatingMenuListener floatingMenuListener;
    private ContentListener contentListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity may implement either interface or both; with both, the click handlers always
        // call FloatingMenuListener and never ContentListener.
        floatingMenuListener = activity instanceof FloatingMenuListener ? (FloatingMenuListener) activity : null;
        contentListener = activity instanceof ContentListener ? (ContentListener) activity : null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        floatingMenuListener = null;
        // Cleared so that clicks arriving after detach reach no activity; every handler
        // null-checks both fields.
        contentListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.floating_reply_menu, container, false);
        actionsView = rootView.findViewById(R.id.floating_menu_actions);
        replyAllButton = rootView.findViewById(R.id.floating_menu_reply_all);
        rootView.findViewById(R.id.floating_menu_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle alone does not open the actions: update shows them only if the menu
                // is also enabled.
                state.expanded = !state.expanded;
                update();
            }
        });
        rootView.findViewById(R.id.floating_menu_reply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapsing before the callback keeps the actions closed whatever the host does
                // in response.
                hide();
                if (floatingMenuListener != null) {
                    floatingMenuListener.onReplyClick();
                } else if (contentListener != null) {
                    contentListener.hideReplyMenu();
                }
            }
        });
        replyAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                if (floatingMenuListener != null) {
                    floatingMenuListener.onReplyAllClick();
                } else if (contentListener != null) {
                    contentListener.updateReplyMenu();
                }
            }
        });
        rootView.findViewById(R.id.floating_menu_forward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                if (floatingMenuListener != null) {
                    floatingMenuListener.onPageSettledForward();
                } else if (contentListener != null) {
                    contentListener.onForward();
                }
            }
        });
        // Applies any state set before the view existed, such as an earlier setMenuVisible(false).
        update();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With rootView null, update becomes a no-op until the next onCreateView.
        rootView = null;
        actionsView = null;
        replyAllButton = null;
    }

    /**
     * Reply all needs more than one recipient to make sense; here it is always offered.
     */
    protected boolean canReply() {
        return true;
    }

    public State getState() {
        return state;
    }

    public void setVisible(boolean visible) {
        // Same as setMenuVisible: it changes the field only and does not redraw.
        setMenuVisible(visible);
    }

    public void setMenuVisible(boolean visible) {
        menuVisible = visible;
        if (!visible) {
            // Hiding also collapses, so a menu shown again starts closed.
            state.expanded = false;
        }
    }

    public void setMenuEnabled(boolean enabled) {
        menuEnabled = enabled;
        if (!enabled) {
            state.expanded = false;
        }
    }

    /**
     * Closes the actions.
     */
    public void hide() {
        state.expanded = false;
        update();
    }

    /**
     * Closes the actions, as after the shown letter changed.
     */
    public void reset() {
        hide();
    }

    /**
     * Puts the menu at the bottom end of the given view, for layouts where it stands beside a
     * list.
     */
    public void attachTo(View container) {
        anchor = container;
        update();
    }

    public void refresh() {
        update();
    }

    /**
     * Applies the state to the views.
     */
    public void update() {
        if (rootView == null) {
            return;
        }
        rootView.setVisibility(menuVisible ? View.VISIBLE : View.GONE);
        rootView.setEnabled(menuEnabled);
        rootView.findViewById(R.id.floating_menu_button).setEnabled(menuEnabled);
        // The enabled check covers a toggle made after disabling, so a disabled menu never shows
        // its actions.
        actionsView.setVisibility(state.expanded && menuEnabled ? View.VISIBLE : View.GONE);
        replyAllButton.setVisibility(canReply() ? View.VISIBLE : View.GONE);
        // A width of 0 means the anchor is not laid out yet, and positioning waits for a later
        // update. Example: anchor right edge 1080 and menu width 200 place the menu at x 880.
        if (anchor != null && anchor.getWidth() > 0) {
            rootView.setX(anchor.getRight() - rootView.getWidth());
        }
    }
}
