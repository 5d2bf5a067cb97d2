/*
 * Header block of the compose screen that switches between a collapsed layout (to and subject) and
 * an expanded one (to, cc, bcc and an extra row, with subject hidden). View ids are set through
 * the setters, and bindViews must run after them and before any expand change, since setExpanded
 * and the listeners use the bound views. Focus entering the subject expands the header and moves
 * to cc; focus leaving both cc and bcc, or landing on another child, collapses it unless cc or bcc
 * still holds items. The ExpandListener hears only real changes.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Arrays;
import java.util.List;

import ru.pelraro.view.letterview.EditableLetterView;

public class NewMailHeaderView extends LinearLayout {
    protected CompoundLetterView subjectLetter;
    private CompoundLetterView toLetter;
    private CompoundLetterView ccLetter;
    private CompoundLetterView bccLetter;
    private List<CompoundLetterView> letterViews;
    private int toLetterId;
    private int ccLetterId;
    private int bccLetterId;
    private int subjectLetterId;
    private boolean expanded;
    private int extraRowId;
    private ExpandListener expandListener;

    public NewMailHeaderView(Context context) {
        super(context);
    }

    public NewMailHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public NewMailHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        // Focus landing on any child other than cc or bcc asks to collapse; setExpanded still
        // keeps the header open while cc or bcc hold items.
        if(child.getId() != ccLetterId && child.getId() != bccLetterId) {
            setExpanded(false);
        }
    }

    public void setExtraRowId(int extraRowId) {
        this.extraRowId = extraRowId;
    }

    public void setSubjectLetterId(int subjectLetterId) {
        this.subjectLetterId = subjectLetterId;
    }

    public void setBccLetterId(int bccLetterId) {
        this.bccLetterId = bccLetterId;
    }

    public void setCcLetterId(int ccLetterId) {
        this.ccLetterId = ccLetterId;
    }

    public void setToLetterId(int toLetterId) {
        this.toLetterId = toLetterId;
    }

    public void bindViews() {
        toLetter = (CompoundLetterView) findViewById(toLetterId);
        ccLetter = (CompoundLetterView) findViewById(ccLetterId);
        bccLetter = (CompoundLetterView) findViewById(bccLetterId);
        subjectLetter = (CompoundLetterView) findViewById(subjectLetterId);
        // FocusMoveListener walks the fields in this order.
        letterViews = Arrays.asList(toLetter, ccLetter, bccLetter, subjectLetter);

        FocusMoveListener moveListener = new FocusMoveListener();
        for (CompoundLetterView letterView : letterViews) {
            // One shared listener finishes pending edits in the other fields.
            letterView.setOnFocusMoveListener(moveListener);
        }

        FocusLossListener focusLossListener = new FocusLossListener();
        ccLetter.setOnFocusLostListener(focusLossListener);
        bccLetter.setOnFocusLostListener(focusLossListener);
        // The subject can only take focus while collapsed, since GONE views cannot be focused;
        // focusing it expands the header and jumps to cc.
        subjectLetter.setOnFieldFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setExpanded(true);
                    ccLetter.requestFocus();
                }
            }
        });
    }

    public void setExpanded(boolean expanded) {
        // Returns early when the state is unchanged, so the listener fires only on real changes.
        if (this.expanded == expanded) {
            return;
        }
        
        // Stay expanded while cc or bcc still hold items
        if (!expanded && ((ccLetter.getItemsCount() > 0) || (bccLetter.getItemsCount() > 0))) {
            return;
        }

        this.expanded = expanded;
        ccLetter.setVisibility(expanded ? VISIBLE : GONE);
        if (expanded) {
            // The subject's state is reset as it is hidden, then focus moves to cc.
            subjectLetter.resetState();
            ccLetter.requestFocus();
        }
        bccLetter.setVisibility(expanded ? VISIBLE : GONE);
        findViewById(extraRowId).setVisibility(expanded ? VISIBLE : GONE);
        subjectLetter.setVisibility(expanded ? GONE : VISIBLE);

        // Moving down from to leads to cc when expanded and to subject when collapsed.
        toLetter.setNextFocusDownId(expanded ? ccLetterId : subjectLetterId);

        if (expandListener != null) {
            expandListener.onExpandChanged(this.expanded);
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpandListener(ExpandListener expandListener) {
        this.expandListener = expandListener;
    }

    public interface ExpandListener {
        void onExpandChanged(boolean newState);
    }

    private class FocusMoveListener implements EditableLetterView.OnFocusMoveListener {
        @Override
        public void onFocusMove(View prevView, View nextView) {
            // Finishes any edit in progress in every field except the one focus left, then gives
            // that field focus back if no field ended up focused.
            boolean someViewFocused = false;
            for (CompoundLetterView letterView : letterViews) {
                if (!letterView.equals(prevView)) {
                    View focusedChild = letterView.getEditingView();
                    if(focusedChild != null) {
                        letterView.finishEditing(focusedChild);
                    }
                }
                if (letterView.hasFocus()) {
                	someViewFocused = true;
                }
            }
            if(!someViewFocused) {
            	prevView.requestFocus();
            }
        }
    }
    
    private class FocusLossListener implements EditableLetterView.OnFocusLostListener {
		@Override
		public void onFocusLost() {
			// Collapses only when neither cc nor bcc kept focus; moving from cc to bcc leaves the
			// header open.
			if (!ccLetter.hasFocus() && !bccLetter.hasFocus()) {
				setExpanded(false);
			}
		}
    }
}
