/*
 * Picks one of three square avatar sizes and writes it into layout params. It compares the
 * provider's current item count with an integer resource limit. A count below the limit gets the
 * default size, a count equal to the limit gets the limit size, and a count above it gets the
 * overscroll size.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.ViewGroup;

import com.my.mail.R;

public class AccountAvatarSizer {

    private final ItemCountProvider source;
    private final Context context;

    public AccountAvatarSizer(ItemCountProvider source, Context context) {
        this.source = source;
        // Only the application context is kept, so the sizer holds no reference to the context
        // that was passed in.
        this.context = context.getApplicationContext();
    }

    /**
     * Every params object gets the same value for width and height, and the three comparisons
     * cover every count, so one branch always applies. For example, with a limit of 4 and 5 items,
     * the overscroll size is used. The count and the limit are read again for each params object.
     */
    void applyAvatarSize(ViewGroup.LayoutParams... layoutParams) {
        Resources res = context.getResources();
        for (ViewGroup.LayoutParams param : layoutParams) {
            if (getItemCount() == getOverscrollLimit(context)) {
                param.width = res.getDimensionPixelSize(R.dimen.account_avatar_size_limit);
                param.height = res.getDimensionPixelSize(R.dimen.account_avatar_size_limit);
            } else if (getItemCount() < getOverscrollLimit(context)) {
                param.width = res.getDimensionPixelSize(R.dimen.account_avatar_size_default);
                param.height = res.getDimensionPixelSize(R.dimen.account_avatar_size_default);
            } else if (getItemCount() > getOverscrollLimit(context)) {
                param.width = res.getDimensionPixelSize(R.dimen.account_avatar_size_overscroll);
                param.height = res.getDimensionPixelSize(R.dimen.account_avatar_size_overscroll);
            }
        }
    }

    public int getItemCount() {
        return source.getItemCount();
    }

    private int getOverscrollLimit(Context context) {
        return context.getResources().getInteger(R.integer.account_avatar_overscroll_limit);
    }

}
