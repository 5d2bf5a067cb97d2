/*
 * A compound letter view whose items are simple bubbles. Each bubble shows an item's title and
 * keeps the item's value as the text view's tag. One shared click listener is set on every item
 * view and on the edit view, so tapping any of them moves focus to the edit view.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.my.mail.R;

public class CommonCompoundLetterView extends CompoundLetterView {
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getEditView().requestFocus();
        }
    };

    @SuppressLint("NewApi")
    public CommonCompoundLetterView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    }

    public CommonCompoundLetterView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    }

    public CommonCompoundLetterView(Context context) {
        super(context);
    }

    @Override
    protected View createItemView() {
        // The view is inflated with a null parent, so the root's layout attributes are not turned
        // into layout params here.
        return getInflater().inflate(R.layout.simple_bubble_item, null);
    }

    @Override
    protected void bindItem(NewMailSenderItem item, View v) {
        TextView text = ((TextView)v.findViewById(R.id.text));
        text.setText(item.title);
        // The tag carries the item's value next to the visible title.
        text.setTag(item.value);
    }

    @Override
    protected void setupItemView(View v) {
        // The parent's setup runs first, so any click listener it sets is replaced by the shared
        // focus listener.
        super.setupItemView(v);
        v.setOnClickListener(clickListener);
    }

    @Override
    protected void setupEditView(View v) {
        super.setupEditView(v);
        v.setOnClickListener(clickListener);
    }
}
