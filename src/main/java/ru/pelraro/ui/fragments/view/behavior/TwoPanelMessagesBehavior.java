/*
 * Two-panel behavior that applies the snack bar offset to the floating_menu_fragment_container
 * view inside the content view.
 */
package ru.pelraro.ui.fragments.view.behavior;

import android.content.Context;
import android.util.AttributeSet;

import com.my.mail.R;

public class TwoPanelMessagesBehavior extends BaseTwoPanelBehavior {

    public TwoPanelMessagesBehavior(Context context, AttributeSet attrs) {
        super(context, attrs, R.id.floating_menu_fragment_container);
    }

}
