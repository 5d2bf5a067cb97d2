/*
 * Wraps footer views in vertical containers with dividers and inserts them into a footer container
 * at a given index. BaseFooterDecorator creates a vertical LinearLayout and adds a top divider
 * only at position 0. It then adds the footer and a bottom divider, inserts the wrapper, and asks
 * the container to lay out its footers. BlankFooterDecorator uses a blank divider layout and does
 * not add the footer view, so only dividers are inserted.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.my.mail.R;

public interface FooterDecorator<T extends FooterContainer> {

    void decorate(T container, View footerView, int position);

    interface DelegateProvider<T extends FooterContainer> {
        FooterDecorator<T> getDelegate();
    }

    class BaseFooterDecorator<T extends FooterContainer> implements FooterDecorator<T> {

        @Override
        public void decorate(T container, View footerView, int position) {
            // A null footer view inserts nothing.
            if (footerView != null) {
                LinearLayout container1 = createContainer(footerView);
                // Only the footer at position 0 gets a top divider. Footers added at 0 and then 1
                // give: divider, A, divider, B, divider.
                if (position == 0) {
                    addDivider(footerView, container1);
                }
                wrapView(footerView, container1);
                addDivider(footerView, container1);
                addContainer(container, container1, position);
            }
        }

        @NonNull
        protected LinearLayout createContainer(View footerView) {
            final LinearLayout container1 = new LinearLayout(footerView.getContext());
            container1.setOrientation(LinearLayout.VERTICAL);
            return container1;
        }

        protected void addContainer(T container, LinearLayout container1, int position) {
            // position must lie between 0 and the child count, or addView throws.
            container.getContainer().addView(container1, position);
            container.layoutFooters();
        }

        protected void wrapView(View footerView, LinearLayout container) {
            container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            container.addView(footerView);
        }

        protected void addDivider(View footerView, LinearLayout container1) {
            // Also sets the footer view's layout params to full width and wrap-content height,
            // although the view added here is the divider.
            footerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            View view = LayoutInflater.from(footerView.getContext()).inflate(getDividerLayout(), null);
            // The divider's height comes from divider_primary, replacing the size set in the
            // inflated layout.
            int height = footerView.getContext().getResources().getDimensionPixelSize(R.dimen.divider_primary);
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
            container1.addView(view);
        }

        @LayoutRes
        protected int getDividerLayout() {
            return R.layout.footer_divider;
        }
    }

    class BlankFooterDecorator<T extends FooterContainer> extends BaseFooterDecorator<T> {
        /**
         * Leaves the footer view out, so the wrapper holds only dividers.
         */
        @Override
        protected void wrapView(View footerView, LinearLayout container) {

        }

        @Override
        protected int getDividerLayout() {
            return R.layout.footer_divider_blank;
        }
    }

}
