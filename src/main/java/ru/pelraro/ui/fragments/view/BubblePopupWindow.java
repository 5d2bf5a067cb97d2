/*
 * Builds a small popup in code, showing a contact's name and address with two tappable actions
 * beneath them. The copy action puts the address on the system clipboard and closes the popup. The
 * add action closes the popup and then passes control to the caller's PopupListener. Width and
 * height wrap the content, and the window is focusable and is dismissed by touches outside it.
 */
package ru.pelraro.ui.fragments.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.my.mail.R;

/**
 * Popup under an address bubble of a letter: the contact's name and address, and actions to copy
 * the address or add the contact to the address book.
 */
public class BubblePopupWindow extends PopupWindow {

    public interface PopupListener {
        void onAddContactClick();
    }

    public BubblePopupWindow(Activity activity, final AddressViewModel contact, final PopupListener listener) {
        super(activity);
        final Context context = activity;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // Converts 12 dp to pixels and rounds; at density 2 this gives 24 px on every side.
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        content.setBackgroundColor(0xFFFFFFFF);

        TextView name = new TextView(context);
        name.setText(contact.getName());
        content.addView(name);
        TextView email = new TextView(context);
        email.setText(contact.getEmail());
        content.addView(email);

        TextView copy = createAction(context, context.getString(android.R.string.copy));
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The contact's name becomes the clip's label and the address becomes its text, so
                // pasting gives only the address.
                clipboard.setPrimaryClip(ClipData.newPlainText(contact.getName(), contact.getEmail()));
                dismiss();
            }
        });
        content.addView(copy);
        TextView add = createAction(context, context.getString(R.string.add_to_contacts));
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes before the listener runs. The listener is called without a null
                // check, so the constructor needs a non-null one.
                dismiss();
                listener.onAddContactClick();
            }
        });
        content.addView(add);

        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background drawable is set so that PopupWindow's outside-touch dismissal
        // and back-key handling take effect; some platform versions ignore them when no background
        // is set.
        setBackgroundDrawable(new ColorDrawable(0));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    private static TextView createAction(Context context, String title) {
        TextView action = new TextView(context);
        action.setText(title);
        int padding = Math.round(8 * context.getResources().getDisplayMetrics().density);
        action.setPadding(0, padding, 0, padding);
        action.setTextColor(0xFF168DE2);
        return action;
    }
}
