/*
 * Binds a meta thread row whose folder icon toggles selection on a tap or long press, with the
 * text drawn by a MetaThreadViewHolder using a SubjectsMetaThreadRenderer. BaseMetaThreadHolder
 * fixes the call order: findViews and initListeners run from its constructor, and each bind calls
 * updateView, which installs a new icon, before bindSettings tints it or showDefaultState clears
 * the tints.
 */
package ru.pelraro.ui.fragments.adapter.metathreads.holders;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.my.mail.R;

import ru.pelraro.config.Configuration;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.ui.fragments.adapter.metathreads.DrawableTinter;
import ru.pelraro.ui.fragments.adapter.metathreads.MetaThreadActionListener;
import ru.pelraro.ui.fragments.adapter.metathreads.MetaThreadSelectionListener;
import ru.pelraro.ui.fragments.adapter.metathreads.MetaThreadViewHolder;
import ru.pelraro.ui.fragments.adapter.metathreads.SubjectsMetaThreadRenderer;

public class AvatarMetaThreadHolder extends BaseMetaThreadHolder {

    /**
     * Set inside findViews during the super constructor; adding a field initializer would wipe
     * that assignment once super returns.
     */
    @NonNull
    private ImageView avatarView;
    private final MetaThreadViewHolder threadViewBinder;

    public AvatarMetaThreadHolder(@NonNull ViewGroup parent, @NonNull Context context, @NonNull MetaThreadSelectionListener selectionController,
                                  @NonNull MetaThreadActionListener threadActions) {
        super(parent, context, selectionController, threadActions);
        // Not yet assigned while the base constructor runs findViews and initListeners, so those
        // overrides must not touch it.
        threadViewBinder = new MetaThreadViewHolder(parent, new SubjectsMetaThreadRenderer());
    }

    @Override
    protected void findViews() {
        avatarView = (ImageView) itemView.findViewById(R.id.icon);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean selected = !isSelected();
                notifySelectionChanged(selected, OnMailItemSelectedListener.SelectionChangedReason.AVATAR_CLICK);
            }
        });
        avatarView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Icon long presses report LONG_ITEM_CLICK, the same reason as a long press on the
                // row, while plain icon taps report AVATAR_CLICK.
                boolean selected = !isSelected();
                notifySelectionChanged(selected, OnMailItemSelectedListener.SelectionChangedReason.LONG_ITEM_CLICK);
                return true;
            }
        });
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Reached from notifySelectionChanged as well as from outside callers, so the icon's
        // selected state always follows the row's.
        avatarView.setSelected(selected);
    }

    @Override
    protected void updateView() {
        // Folder ids missing from folderIcons get the social icon. The mutate() call keeps later
        // layer tints on this row's drawable alone and not on the shared resource.
        avatarView.setImageDrawable(itemView.getContext().getResources().getDrawable(folderIcons.get(getMetaThread().getFolderId(), R.drawable.ic_social_metathread)).mutate());
        threadViewBinder.bind(getContext(), getMetaThread());
    }

    @Override
    protected void bindSettings(@NonNull Configuration.IntPair settings) {
        DrawableTinter tinter = DrawableTinter.create(settings);
        bindLayerIcons(tinter, avatarView.getDrawable());
        threadViewBinder.applyColors(tinter);
    }

    @Override
    protected void showDefaultState() {
        threadViewBinder.clearColors();
        clearLayerIcons(avatarView.getDrawable());
    }
}
