/*
 * Wires the delete button inside attachment rows. It finds the button in the holder's view, gives
 * it a three-layer icon and a larger touch area, and reports each click as the holder's current
 * adapter position to a BaseAttachAdapter.OnItemActionListener. inflateDeleteButton adds the
 * button layout to a container.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.my.mail.R;

import ru.pelraro.uikit.utils.TouchAreaUtils;

class DeleteButtonBinder {

    public static <T extends RecyclerView.ViewHolder> View bindDeleteButton(T holder, BaseAttachAdapter.OnItemActionListener actionListener) {
        // Requires the row layout to contain R.id.attachment_delete_btn. That button is returned
        // once it has been wired.
        ImageButton deleteBtn = (ImageButton) holder.itemView.findViewById(R.id.attachment_delete_btn);
        deleteBtn.setOnClickListener(new PositionClickHandler<T>(holder, actionListener));
        deleteBtn.setImageDrawable(createDeleteDrawable(deleteBtn.getContext()));
        TouchAreaUtils.expandTouchArea(deleteBtn, deleteBtn.getResources().getDimensionPixelSize(R.dimen.attach_delete_expand_tap_area));
        return deleteBtn;
    }

    public static ViewGroup inflateDeleteButton(ViewGroup container) {
        // With a non-null root, inflate attaches the layout to the container and returns the
        // container itself.
        return (ViewGroup) LayoutInflater.from(container.getContext())
                .inflate(R.layout.attach_item_close_button, container);
    }

    private static Drawable createDeleteDrawable(Context context) {
        // Layers are drawn in index order, so the focused image sits at the bottom and the delete
        // glyph on top.
        Drawable[] layers = new Drawable[3];
        layers[0] = context.getDrawable(R.drawable.ic_compose_attach_delete_focused);
        layers[1] = context.getDrawable(R.drawable.ic_compose_attach_delete_bg);
        layers[2] = context.getDrawable(R.drawable.ic_compose_attach_delete);
        return new LayerDrawable(layers);
    }

    private static class PositionClickHandler<T extends RecyclerView.ViewHolder> implements View.OnClickListener {
        private final T holder;
        private final BaseAttachAdapter.OnItemActionListener listener;

        public PositionClickHandler(T holder, BaseAttachAdapter.OnItemActionListener listener) {
            this.holder = holder;
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so it follows moves made after binding.
            // NO_POSITION, for example for a holder already removed, is ignored.
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                listener.onItemAction(pos);
            }
        }
    }

}
