/*
 * A recipients field built as a vertical layout around a LetterView, which holds the address-book
 * button and the input as its header and one view for each bubble. The bubbles are kept in two
 * parallel lists, items and itemViews, that always change together, so one index names the same
 * bubble in both. finishEditing turns the typed text into bubbles and is called from the separator
 * watcher, from the Next action and on loss of focus; resetState then empties the input back to
 * INVISIBLE_CHAR. Listeners set from outside hear of focus, scrolling, changes to the bubbles and
 * the list becoming empty.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.logic.addressbook.PermissionItem;
import ru.pelraro.logic.addressbook.Suggestion;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.ui.fragments.PermissionRequestListener;
import ru.pelraro.utils.address.AddressParser;
import ru.pelraro.utils.address.AddressToken;
import ru.pelraro.view.letterview.CompoundAutoCompleteTextView;
import ru.pelraro.view.letterview.EditableLetterView;
import ru.pelraro.view.letterview.LetterView;

/**
 * A recipients field: the addresses entered so far stand as bubbles, followed by an input with
 * address suggestions. Typing a separator (comma, semicolon, space), leaving the field or moving
 * to the next one turns the typed text into bubbles, and a tapped suggestion becomes its contact's
 * bubble (a tapped row asking for the contacts permission asks for it); a backspace in the empty input
 * removes the last bubble. Subclasses say how a bubble looks.
 */
public abstract class CompoundLetterView extends EditableLetterView {

    /**
     * The input starts with this invisible character (see CompoundAutoCompleteTextView); it is no
     * part of the typed text.
     */
    private static final String INVISIBLE_CHAR = String.valueOf((char) 8203);
    /**
     * Any of these as the last typed character ends the current address.
     */
    private static final String SEPARATORS = ",; ";

    /**
     * Parallel to itemViews: the same index gives one bubble's data and its view.
     */
    private final List<NewMailSenderItem> items = new ArrayList<>();
    private final List<View> itemViews = new ArrayList<>();
    private final LayoutInflater inflater;
    private final LetterView container;
    private final CompoundAutoCompleteTextView editView;

    private OnAddressBookClickListener addressBookClickListener;
    private OnScrollRequestListener scrollRequestListener;
    private OnNextFocusListener nextFocusListener;
    private OnFocusMoveListener focusMoveListener;
    private OnFocusLostListener focusLostListener;
    private OnLettersChangedListener lettersChangedListener;
    private OnClearListener clearListener;
    private OnFocusChangeListener fieldFocusChangeListener;
    private PermissionRequestListener permissionRequester;

    public interface OnAddressBookClickListener {
        void onAddressBookClick();
    }

    public interface OnScrollRequestListener {
        void onScrollRequest(@NonNull CompoundLetterView view);
    }

    /**
     * Only afterTextChanged does anything: when the text ends in a separator, finishEditing gets
     * the whole input. For example, typing a comma after an address passes the address with its
     * comma to be parsed.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            if (text.length() > 0 && SEPARATORS.indexOf(text.charAt(text.length() - 1)) >= 0) {
                finishEditing(editView);
            }
        }
    };

    public CompoundLetterView(Context context) {
        this(context, null);
    }

    public CompoundLetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        setOrientation(VERTICAL);
        container = new LetterView(context);
        editView = new CompoundAutoCompleteTextView(context);
        // A single-line email input whose keyboard action is Next, which setupEditView handles.
        editView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        editView.setSingleLine(true);
        editView.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // At least a third of the screen width, which keeps room to type beside the bubbles.
        editView.setMinWidth(context.getResources().getDisplayMetrics().widthPixels / 3);
        TextView addressBookButton = new TextView(context);
        addressBookButton.setText("+");
        addressBookButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addressBookClickListener != null) {
                    addressBookClickListener.onAddressBookClick();
                }
            }
        });
        // The LetterView lays out the button and the input as its header; bubbles are added to it
        // later.
        container.setHeader(addressBookButton, editView);
        addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Runs after the input exists; an override in a subclass that does not call super leaves
        // the input without these listeners.
        setupEditView(editView);
    }

    public CompoundLetterView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    /**
     * Makes the view of one bubble; bindItem fills it.
     */
    protected abstract View createItemView();

    /**
     * Fills a bubble view from an item. replaceAddress also calls it on an existing view, so it
     * must set every field it shows.
     */
    protected abstract void bindItem(NewMailSenderItem item, View v);

    /**
     * Hook called after bindItem and before the view is added; empty here.
     */
    protected void setupItemView(View v) {
    }

    protected void setupEditView(View v) {
        // Added here, and removed around each reset of the text in resetState.
        editView.addTextChangedListener(textWatcher);
        // A tapped offer of the address book becomes its contact's bubble.
        editView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object offer = parent.getItemAtPosition(position);
                if (offer instanceof Suggestion) {
                    // Any half-typed text is dropped, not parsed, before the suggestion becomes a
                    // bubble.
                    resetState();
                    addItem(new NewMailSenderItem(((Suggestion) offer).email, ((Suggestion) offer).displayName));
                } else if (offer instanceof PermissionItem && permissionRequester != null) {
                    // The row that asks for the device's contacts asks for its permission.
                    permissionRequester.onPermissionChecked(((PermissionItem) offer).getPermission());
                }
            }
        });
        editView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Acts only on key down, only when the input is empty apart from INVISIBLE_CHAR
                // and whitespace, and only when there are bubbles; otherwise the key goes on to
                // normal editing.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                        && TextUtils.isEmpty(getInputText()) && !items.isEmpty()) {
                    removeItem(items.size() - 1);
                    return true;
                }
                return false;
            }
        });
        editView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Order matters: the typed text becomes bubbles first, then the listeners hear of
                // the move, then the next focusable view below takes focus. The action is consumed
                // only when that focus request succeeded.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    finishEditing(editView);
                    if (nextFocusListener != null) {
                        nextFocusListener.onNextFocus(CompoundLetterView.this);
                    }
                    // May be null at the last field, and the move listener is then told null.
                    View next = focusSearch(FOCUS_DOWN);
                    if (focusMoveListener != null) {
                        focusMoveListener.onFocusMove(CompoundLetterView.this, next);
                    }
                    return next != null && next.requestFocus();
                }
                return false;
            }
        });
        editView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Each gain of focus reports READ_CONTACTS to the permission requester and
                    // then asks to be scrolled into view.
                    if (permissionRequester != null) {
                        permissionRequester.onPermissionChecked(Permission.READ_CONTACTS);
                    }
                    if (scrollRequestListener != null) {
                        scrollRequestListener.onScrollRequest(CompoundLetterView.this);
                    }
                } else {
                    // Text left in the input when focus goes becomes bubbles before
                    // focusLostListener hears of it.
                    finishEditing(editView);
                    if (focusLostListener != null) {
                        focusLostListener.onFocusLost();
                    }
                }
                // Called on both gain and loss of focus, with this whole field as the view, not
                // the inner input.
                if (fieldFocusChangeListener != null) {
                    fieldFocusChangeListener.onFocusChange(CompoundLetterView.this, hasFocus);
                }
            }
        });
    }

    protected LayoutInflater getInflater() {
        return inflater;
    }

    protected AutoCompleteTextView getEditView() {
        return editView;
    }

    public AutoCompleteTextView getInputView() {
        return editView;
    }

    public TextWatcher getTextWatcher() {
        return textWatcher;
    }

    /**
     * The text typed and not yet turned into a bubble.
     */
    public String getInputText() {
        // INVISIBLE_CHAR is stripped and the rest trimmed, so an input that shows only it counts
        // as empty.
        return editView.getText().toString().replace(INVISIBLE_CHAR, "").trim();
    }

    public void addItem(NewMailSenderItem item) {
        View v = createItemView();
        bindItem(item, v);
        setupItemView(v);
        items.add(item);
        itemViews.add(v);
        // Index -1 appends the bubble after those already in the container.
        container.addView(v, -1, new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        notifyLettersChanged();
    }

    /**
     * Removes every bubble.
     */
    public void clear() {
        // Removes from the end so that the indexes stay valid; each removal notifies, and the last
        // one also calls clearListener.
        while (!items.isEmpty()) {
            removeItem(items.size() - 1);
        }
    }

    private void removeItem(int index) {
        // Both lists lose the same index, so they stay parallel.
        items.remove(index);
        container.removeView(itemViews.remove(index));
        notifyLettersChanged();
        // Fires only when this removal left the list empty, so clearing three bubbles calls it
        // once.
        if (items.isEmpty() && clearListener != null) {
            clearListener.onClear();
        }
    }

    /**
     * Puts the address next in place of every bubble holding the address prev.
     */
    public void replaceAddress(String prev, String next) {
        for (int i = 0; i < items.size(); i++) {
            // Matched without regard to case, and every match is replaced; the new item is built
            // from the address alone, without a name.
            if (items.get(i).value.equalsIgnoreCase(prev)) {
                NewMailSenderItem item = new NewMailSenderItem(next);
                items.set(i, item);
                bindItem(item, itemViews.get(i));
            }
        }
        // Listeners are notified even when nothing matched.
        notifyLettersChanged();
    }

    private void notifyLettersChanged() {
        if (lettersChangedListener != null) {
            lettersChangedListener.onLettersChanged();
        }
    }

    public int getItemsCount() {
        return items.size();
    }

    /**
     * The input while it holds typed text; null when nothing is being typed.
     */
    public View getEditingView() {
        // Also null when the input shows only INVISIBLE_CHAR or spaces.
        return TextUtils.isEmpty(getInputText()) ? null : editView;
    }

    /**
     * Turns the text typed in the input into bubbles, one per address.
     */
    public void finishEditing(View editingView) {
        String text = getInputText();
        // Returns before resetState, so an input of only spaces keeps them.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        AddressToken[] tokens = AddressParser.parse(text);
        // A null parse adds nothing, yet the input is still emptied below, so text that is no
        // address is discarded.
        if (tokens != null) {
            for (AddressToken token : tokens) {
                // Tokens without an email are skipped; the email is trimmed and the name is kept
                // as parsed.
                if (!TextUtils.isEmpty(token.getEmail())) {
                    addItem(new NewMailSenderItem(token.getEmail().trim(), token.getName()));
                }
            }
        }
        resetState();
    }

    /**
     * Empties the input.
     */
    public void resetState() {
        // The watcher is detached while the text is set, so this change never reaches
        // afterTextChanged.
        editView.removeTextChangedListener(textWatcher);
        editView.setText(INVISIBLE_CHAR);
        // Puts the cursor after INVISIBLE_CHAR, so typing starts after it.
        editView.setSelection(editView.getText().length());
        editView.addTextChangedListener(textWatcher);
    }

    /**
     * The addresses of the bubbles, then those typed in the input.
     */
    public List<AddressToken> getAddresses() {
        List<AddressToken> result = new ArrayList<>();
        for (NewMailSenderItem item : items) {
            // A title equal to the address counts as no name and gives a token with a null name.
            String name = item.title.equals(item.value) ? null : item.title;
            result.add(new AddressToken(name, item.value, null));
        }
        String text = getInputText();
        if (!TextUtils.isEmpty(text)) {
            // Text not yet made into bubbles is parsed here as well, so callers get every address
            // without calling finishEditing first; text that does not parse adds nothing.
            AddressToken[] typed = AddressParser.parse(text);
            if (typed != null) {
                result.addAll(Arrays.asList(typed));
            }
        }
        return result;
    }

    public String getAddressesString() {
        // Joins the tokens' toString values with ", ".
        return TextUtils.join(", ", getAddresses());
    }

    public String getRecipientsText() {
        return getAddressesString();
    }

    public ArrayList<String> getEmails() {
        ArrayList<String> emails = new ArrayList<>();
        for (AddressToken token : getAddresses()) {
            // One entry for each address, bubbles first, in the same order as getAddresses.
            emails.add(token.getEmail());
        }
        return emails;
    }

    /**
     * True while the input holds text that is no address.
     */
    public boolean hasInvalidInput() {
        String text = getInputText();
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        AddressToken[] tokens = AddressParser.parse(text);
        // Text that parses to null or to no tokens counts as invalid; an empty input never does.
        return tokens == null || tokens.length == 0;
    }

    public int getInputTop() {
        return container.getTop() + editView.getTop();
    }

    /**
     * An active field shows its cursor and offers suggestions.
     */
    public void setActive(boolean active) {
        editView.setCursorVisible(active);
    }

    public void setAdapter(ListAdapter adapter) {
        // An adapter that is not also Filterable fails this cast with a ClassCastException.
        editView.setAdapter((ListAdapter & Filterable) adapter);
    }

    public void setDropDownHeight(int height) {
        editView.setDropDownHeight(height);
    }

    public void setAddressBookClickListener(OnAddressBookClickListener listener) {
        this.addressBookClickListener = listener;
    }

    public void setScrollRequestListener(OnScrollRequestListener listener) {
        this.scrollRequestListener = listener;
    }

    public void setOnNextFocusListener(OnNextFocusListener listener) {
        this.nextFocusListener = listener;
    }

    public void setOnFocusMoveListener(OnFocusMoveListener listener) {
        this.focusMoveListener = listener;
    }

    public void setOnFocusLostListener(OnFocusLostListener listener) {
        this.focusLostListener = listener;
    }

    public void setOnLettersChangedListener(OnLettersChangedListener listener) {
        this.lettersChangedListener = listener;
    }

    public void setOnClearListener(OnClearListener listener) {
        this.clearListener = listener;
    }

    public void setOnFieldFocusChangeListener(OnFocusChangeListener listener) {
        this.fieldFocusChangeListener = listener;
    }

    public void setPermissionRequester(PermissionRequestListener permissionRequester) {
        this.permissionRequester = permissionRequester;
    }

    @Override
    public boolean requestFocus(int direction, android.graphics.Rect previouslyFocusedRect) {
        // Focus requests on the field go to its input, which then runs the focus listener set in
        // setupEditView.
        return editView.requestFocus(direction, previouslyFocusedRect);
    }
}
