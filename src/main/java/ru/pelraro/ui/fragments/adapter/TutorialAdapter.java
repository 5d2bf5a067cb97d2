/*
 * Feeds a view pager one tutorial page per Tutorial constant, in declaration order. Each page is a
 * new TutorialPageFragment whose arguments hold the constant's string and drawable resource ids.
 */
package ru.pelraro.ui.fragments.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.my.mail.R;

import ru.pelraro.ui.fragments.tutorial.TutorialPageFragment;

public class TutorialAdapter extends FragmentPagerAdapter {

    public TutorialAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        // Adding or removing a constant changes the page count with no other edit.
        return Tutorial.values().length;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment item = new TutorialPageFragment();
        Bundle args = new Bundle();
        // position must lie in 0 to getCount() - 1, or values() throws
        // ArrayIndexOutOfBoundsException; every call builds a new fragment.
        Tutorial tutorial = Tutorial.values()[position];
        args.putInt("param_string", tutorial.mStringResId);
        args.putInt("param_drawable", tutorial.mDrawableResId);
        item.setArguments(args);

        return item;
    }

    private static enum Tutorial {
        SECURITY(R.string.tutorial_security,R.drawable.tutorial_security),
        BIG_SIZE(R.string.tutorial_big_size,R.drawable.tutorial_big_size),
        MOBILE_ONLY(R.string.tutorial_mobile_only,R.drawable.tutorial_mobile_only);

        private final int mStringResId;
        private final int mDrawableResId;
        Tutorial(int stringResId, int drawableResId) {
            mStringResId = stringResId;
            mDrawableResId = drawableResId;
        }
    }
}
