/*
 * Binds a meta thread row that selects through a checkbox and draws its text through a
 * MetaThreadViewHolder using a DomainsOnlyRenderer; configured colors reach only that text,
 * because there is no icon. The base constructor runs findViews before initListeners, so the
 * checkbox exists before its listener is attached. setSelected keeps the checkbox in step with the
 * row, and updatingCheckBox stops that sync from being reported as a tap.
 */
package ru.pelraro.ui.fragments.adapter.metathreads.holders;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.my.mail.R;

import ru.pelraro.config.Configuration;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.ui.fragments.adapter.metathreads.DrawableTinter;
import ru.pelraro.ui.fragments.adapter.metathreads.DomainsOnlyRenderer;
import ru.pelraro.ui.fragments.adapter.metathreads.MetaThreadActionListener;
import ru.pelraro.ui.fragments.adapter.metathreads.MetaThreadSelectionListener;
import ru.pelraro.ui.fragments.adapter.metathreads.MetaThreadViewHolder;

public class CheckBoxAltMetaThreadHolder extends BaseMetaThreadHolder {

    @NonNull
    private CheckBox checkBox;
    /**
     * True only while setSelected is moving the checkbox; the finally block resets it even if
     * setChecked throws, so later taps are still reported.
     */
    private boolean updatingCheckBox;
    private final MetaThreadViewHolder threadViewBinder;

    public CheckBoxAltMetaThreadHolder(@NonNull ViewGroup parent, @NonNull Context context, @NonNull MetaThreadSelectionListener selectionController,
                                       @NonNull MetaThreadActionListener threadActions) {
        super(parent, context, selectionController, threadActions);
        // Assigned after the super constructor has already run findViews and initListeners, which
        // therefore must not use it.
        threadViewBinder = new MetaThreadViewHolder(parent, new DomainsOnlyRenderer());
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This fires for programmatic setChecked as well as for taps, so changes made
                // from setSelected are ignored here and only user taps are reported.
                if (updatingCheckBox) {
                    return;
                }
                // A tap passes the new checked value on; notifySelectionChanged then calls
                // setSelected with that same value, so setChecked makes no change and no second
                // event fires.
                notifySelectionChanged(isChecked, OnMailItemSelectedListener.SelectionChangedReason.CHECKBOX_CLICK);
            }
        });
    }

    @Override
    protected void findViews() {
        checkBox = (CheckBox) itemView.findViewById(R.id.meta_thread_checkbox);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        updatingCheckBox = true;
        try {
            checkBox.setChecked(selected);
        } finally {
            updatingCheckBox = false;
        }
    }

    protected void updateView() {
        threadViewBinder.bind(getContext(), getMetaThread());
    }

    protected void bindSettings(@NonNull Configuration.IntPair settings) {
        threadViewBinder.applyColors(DrawableTinter.create(settings));
    }

    protected void showDefaultState() {
        threadViewBinder.clearColors();
    }

}
