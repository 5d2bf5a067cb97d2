/*
 * Composite RecyclerView list that puts an optional permission request row above the contacts. The
 * permission child reports 0 or 1 items from the launch criteria and ContactPermissionChecker, and
 * CompositePositionConverter maps absolute positions to child 0 or child 1 from live counts. It
 * also serves sticky header data for StickyHeaderDecoration, shifting positions past the
 * permission row before asking ContactsAdapter. Binding position 0 while the permission row is
 * present marks the plate as shown.
 */
package ru.pelraro.ui.fragments.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.data.contact.Contact;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.ui.fragments.PermissionRequestListener;
import ru.pelraro.ui.fragments.PlateShowCounter;
import ru.pelraro.ui.fragments.mailbox.StickyHeaderDecoration;

public class ContactsSuggestAdapter extends AbstractCompositeAdapter<Void> implements StickyHeaderDecoration.HeaderAdapter {

    private PermissionHeaderAdapter permissionAdapter;
    private ContactsAdapter contactsAdapter;
    /**
     * Assigned after the delegating constructor returns; the public constructor path always sets
     * it before binding.
     */
    private PlateShowCounter permissionStatus;

    public ContactsSuggestAdapter(Activity activity, ContactsAdapter contactsAdapter, PermissionRequestListener permissionRequestListener, PlateShowCounter permissionStatus) {
        this(activity, contactsAdapter, permissionRequestListener, permissionStatus, new ContactPermissionChecker(activity, Permission.READ_CONTACTS));
    }

    ContactsSuggestAdapter(Activity activity, ContactsAdapter contactsAdapter, PermissionRequestListener permissionRequestListener, PlateShowCounter permissionStatus, ContactPermissionChecker permissionChecker) {
        this(new PermissionHeaderAdapter(activity, permissionRequestListener, permissionStatus, permissionChecker), contactsAdapter);
        this.permissionStatus = permissionStatus;
    }

    private ContactsSuggestAdapter(PermissionHeaderAdapter permissionAdapter, ContactsAdapter contactsAdapter) {
        // Child order here must match the converter's types: permission rows are child 0, contacts
        // are child 1.
        super(new CompositePositionConverter(permissionAdapter, contactsAdapter), permissionAdapter, contactsAdapter);
        this.contactsAdapter = contactsAdapter;
        this.permissionAdapter = permissionAdapter;
    }

    public void updateContacts(List<Contact> contacts) {
        List<Contact> oldContacts = contactsAdapter.getContacts();
        // Lists are compared with equals, so an equal new list causes no update and no redraw.
        if (!contacts.equals(oldContacts)) {
            contactsAdapter.setContacts(contacts);
            contactsAdapter.notifyDataSetChanged();
            notifyDataSetChanged();
        }
    }

    @Override
    public Drawable findAdapterIndex(int position) {
        // Permission rows have no header drawable; other positions are shifted down, so with one
        // permission row position 3 asks contacts for position 2.
        if (position < permissionAdapter.getItemCount()) {
            return null;
        } else {
            return contactsAdapter.getHeaderDrawable(position - permissionAdapter.getItemCount());
        }
    }

    @Override
    public int getAdapterIdOffset(int position) {
        if (position < permissionAdapter.getItemCount()) {
            // Permission rows report -1 instead of a contacts header id.
            return -1;
        } else {
            return contactsAdapter.getHeaderId(position - permissionAdapter.getItemCount());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The last check keeps the plate from being marked shown when position 0 is a contact row.
        if (position == 0 && !permissionStatus.isShownReported() && permissionAdapter.getItemCount() > 0) {
            permissionStatus.markShown();
        }
        super.onBindViewHolder(holder, position);
    }

    public boolean isPermissionOnly() {
        // True whenever the permission row is present, whatever the contact count.
        return permissionAdapter.getItemCount() == 1;
    }

    @Override
    public Drawable getStickyDrawable() {
        return contactsAdapter.getStickyDrawable();
    }

    @Override
    public int getStickyCount() {
        // Reports the permission row count, 0 or 1, as the sticky count.
        return permissionAdapter.getItemCount();
    }

    /**
     * Call after the grant state or launch criteria may have changed; the row count is otherwise
     * fixed from construction.
     */
    public void refreshPermissionHeader() {
        permissionAdapter.refresh();
    }

    static class PermissionHeaderAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        private final PlateShowCounter permissionStatus;
        private final PermissionRequestListener listener;
        private final Activity activity;
        /**
         * Cached result of computeCount, so getItemCount does not query permissions on every
         * layout pass.
         */
        private int count;
        private final ContactPermissionChecker checker;

        public PermissionHeaderAdapter(Activity activity, PermissionRequestListener listener, PlateShowCounter permissionStatus, @NonNull ContactPermissionChecker checker) {
            this.permissionStatus = permissionStatus;
            this.listener = listener;
            this.activity = activity;
            this.checker = checker;
            count = computeCount();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.contacts_permission_bigger_list_item, parent, false);
            itemView.setOnClickListener(this);
            return new PermissionViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        }

        @Override
        public int getItemCount() {
            return count;
        }

        public int computeCount() {
            if (permissionStatus.isLaunchCriteriaMet() &&
                    checker.shouldRequest(activity)) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public void onClick(View v) {
            // Every tap on the row asks the listener to request READ_CONTACTS.
            listener.onPermissionChecked(Permission.READ_CONTACTS);
        }

        public void refresh() {
            count = computeCount();
            // Notifies even when the count did not change.
            notifyDataSetChanged();
        }

        /**
         * Implements ItemActionListener so the composite's casts in onCreateViewHolder and
         * bindAdapterViewHolder succeed.
         */
        private class PermissionViewHolder extends RecyclerView.ViewHolder implements ItemActionListener {

            private int position;

            public PermissionViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bindPosition(int position) {
                this.position = position;
            }

            @Override
            public void onBound(int offset) {

            }
        }
    }

    /**
     * Handles exactly two children: the first array entry is type 0 and every later row belongs to
     * type 1.
     */
    private static class CompositePositionConverter implements ItemsProvider {
        private final RecyclerView.Adapter[] adapters;

        public CompositePositionConverter(RecyclerView.Adapter ... adapters) {
            this.adapters = adapters;
        }

        @Override
        public AdapterPositionInfo getItemAt(int requestedPosition) throws IndexOutOfBoundsException {
            // Counts are read on every call instead of cached, so onStart has nothing to rebuild.
            int countI0 = adapters[0].getItemCount();
            if (requestedPosition < countI0) {
                return new AdapterPositionInfo(0, 0, requestedPosition + 0xffffff);
            }
            // Rows past the first child shift down by its count: with one permission row, absolute
            // position 4 becomes contacts position 3.
            return new AdapterPositionInfo(requestedPosition - countI0, 1, requestedPosition - countI0);
        }

        @Override
        public void onStart() {

        }

        @Override
        public void registerObserver(RecyclerView.AdapterDataObserver observer) {
            // Each child gets the same observer, so a child's notifyDataSetChanged reaches the
            // RecyclerView directly.
            for (RecyclerView.Adapter adapter : adapters) {
                adapter.registerAdapterDataObserver(observer);
            }
        }

        @Override
        public void unregisterObserver(RecyclerView.AdapterDataObserver observer) {
            for (RecyclerView.Adapter adapter : adapters) {
                adapter.unregisterAdapterDataObserver(observer);
            }
        }
    }
}
