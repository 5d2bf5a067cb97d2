/*
 * Wires the mailbox toolbar so that only the header as a whole reacts to taps, through the host's
 * header click listener. The subtitle, title and icon are made non-clickable and the subtitle
 * loses any listener.
 */
package ru.pelraro.ui.fragments.mailbox;

public class MailToolbarBinder extends ToolbarBinder {

    public MailToolbarBinder(AbstractMailboxFragment host) {
        super(host);
    }

    @Override
    public void bindListeners() {
        host.getHeaderView().setOnClickListener(host.getHeaderClickHandler().getClickListener());
        host.getSubtitleView().setOnClickListener(null);
        host.getSubtitleView().setClickable(false);
        host.getTitleView().setClickable(false);
        host.getIconView().setClickable(false);
    }
}
