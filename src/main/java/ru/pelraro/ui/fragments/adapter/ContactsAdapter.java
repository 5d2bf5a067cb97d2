/*
 * Shows contacts in a RecyclerView and supplies what a sticky-header decoration needs: a header id
 * for each row, a letter drawable where each group starts, and a shared white background. The
 * letter comes from the display name, or from the e-mail when the name is empty. getHeaderId and
 * getHeaderDrawable both derive from that letter, so they always agree. Binding fills the name and
 * a second line from formatPhoneLabel, which subclasses can override. A tap on a row passes that
 * row's contact to the callback.
 */
package ru.pelraro.ui.fragments.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.pelraro.data.contact.Contact;
import ru.pelraro.ui.ContactCallback;
import ru.pelraro.ui.fragments.view.TextDrawable;

/**
 * Contacts of the address book, grouped under sticky first-letter headers; a tap picks the
 * contact.
 */
public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactHolder> {

    private final Activity activity;
    private final ContactCallback contactCallback;
    /**
     * Paint for the header letters. Its colour and density-scaled size are set once in the
     * constructor and shared by every TextDrawable.
     */
    private final Paint headerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The same opaque white drawable is returned by every call to getStickyDrawable.
     */
    private final Drawable stickyDrawable = new ColorDrawable(0xFFFFFFFF);
    private List<Contact> contacts = new ArrayList<>();

    public ContactsAdapter(Activity activity, ContactCallback contactCallback) {
        this.activity = activity;
        this.contactCallback = contactCallback;
        float density = activity.getResources().getDisplayMetrics().density;
        headerPaint.setColor(0xFF168DE2);
        // Text size scales with screen density: on a density-2 screen, 20 becomes 40 pixels.
        headerPaint.setTextSize(20 * density);
        setHasStableIds(false);
    }

    /**
     * Returns the adapter's own list, so changes made through it change what the adapter shows.
     */
    public List<Contact> getContacts() {
        return contacts;
    }

    /**
     * Only swaps the list reference. Nothing here notifies the RecyclerView, so the caller
     * refreshes the view after setting.
     */
    public void setContacts(List<Contact> contacts) {
        this.contacts = contacts;
    }

    public Contact getContact(int position) {
        return contacts.get(position);
    }

    /**
     * The first letter of the contact's name, or of its address when it has no name.
     */
    private String getLetter(int position) {
        Contact contact = contacts.get(position);
        String title = !TextUtils.isEmpty(contact.getDisplayName()) ? contact.getDisplayName() : contact.getEmail();
        // When both the name and the e-mail are empty, the result is "#". For example, "anna"
        // gives "A".
        return TextUtils.isEmpty(title) ? "#" : title.substring(0, 1).toUpperCase(Locale.getDefault());
    }

    /**
     * Rows sharing a first letter share a header id.
     */
    public int getHeaderId(int position) {
        // The header id is the letter's char code, so "A" gives 65 and "#" gives 35.
        return getLetter(position).charAt(0);
    }

    /**
     * The letter drawn beside the first row of each letter; other rows get none.
     */
    public Drawable getHeaderDrawable(int position) {
        // A header is drawn only where the letter differs from the row above. Each letter
        // therefore appears once only when the list is ordered by letter.
        if (position > 0 && getHeaderId(position - 1) == getHeaderId(position)) {
            return null;
        }
        return new TextDrawable(getLetter(position), headerPaint);
    }

    public Drawable getStickyDrawable() {
        return stickyDrawable;
    }

    @Override
    public ContactHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.contacts_list_item, parent, false);
        return new ContactHolder(view);
    }

    @Override
    public void onBindViewHolder(ContactHolder holder, int position) {
        // The contact is captured when the row is bound, so a tap reports the contact this row was
        // last bound to.
        final Contact contact = contacts.get(position);
        holder.name.setText(!TextUtils.isEmpty(contact.getDisplayName()) ? contact.getDisplayName() : contact.getEmail());
        holder.email.setText(formatPhoneLabel(contact));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactCallback.onContactSelected(contact);
            }
        });
    }

    /**
     * The row's second line: how the contact is reached (the phone picker's rows show their phone).
     */
    protected String formatPhoneLabel(Contact contact) {
        return contact.getConnectData();
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    static class ContactHolder extends RecyclerView.ViewHolder implements ItemActionListener {
        final TextView name;
        final TextView email;
        private int position;
        private int offset;

        ContactHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.contact_name);
            email = (TextView) itemView.findViewById(R.id.contact_email);
        }

        @Override
        public void bindPosition(int position) {
            this.position = position;
        }

        @Override
        public void onBound(int offset) {
            this.offset = offset;
        }
    }
}
