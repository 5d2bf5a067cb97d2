/*
 * Mirrors generated R values under fixed names: Ids copies view ids from R.id and Styleable refers
 * to attribute arrays from R.styleable. Code elsewhere reads ViewIds.Ids and ViewIds.Styleable
 * instead of the app's R class. All members are static constants and nothing holds state of its
 * own.
 */
package ru.pelraro.mailapp;

import com.my.mail.R;

/**
 * The app's view ids and styleables under the names the views read them by.
 */
public final class ViewIds {

    /**
     * Private, so the holder is never instantiated.
     */
    private ViewIds() {
    }

    /**
     * Each int equals its R.id counterpart, so findViewById with either gives the same view.
     */
    public static final class Ids {
        public static final int toolbar = R.id.toolbar;
        public static final int toolbar_title = R.id.toolbar_title;
        public static final int account = R.id.account;
        public static final int accountLabel = R.id.accountLabel;
        public static final int actionButton = R.id.actionButton;
        public static final int amount = R.id.amount;
        public static final int amountHidden = R.id.amountHidden;
        public static final int amountLabel = R.id.amountLabel;
        public static final int arrowExpandContent = R.id.arrowExpandContent;
        public static final int clickArea = R.id.clickArea;
        public static final int description = R.id.description;
        public static final int documentNumber = R.id.documentNumber;
        public static final int expandToggle = R.id.expandToggle;
        public static final int findOutMore = R.id.findOutMore;
        public static final int forDocumentLabel = R.id.forDocumentLabel;
        public static final int hiddenContentDivider = R.id.hiddenContentDivider;
        public static final int mainContent = R.id.mainContent;
        public static final int paid = R.id.paid;
        public static final int payButton = R.id.payButton;
        public static final int payWithDiscountBottom = R.id.payWithDiscountBottom;
        public static final int payWithDiscountTop = R.id.payWithDiscountTop;
        public static final int payer = R.id.payer;
        public static final int payerLabel = R.id.payerLabel;
        public static final int period = R.id.period;
        public static final int periodLabel = R.id.periodLabel;
        public static final int showPhoto = R.id.showPhoto;
        public static final int showReceipt = R.id.showReceipt;
        public static final int violationPlace = R.id.violationPlace;
    }

    /**
     * Each field holds the very array R.styleable holds, not a copy, so writing into an element
     * changes it for every reader of either name.
     */
    public static final class Styleable {
        public static final int[] MassOperationsToolBar = R.styleable.MassOperationsToolBar;
        public static final int[] BubbleView = R.styleable.BubbleView;
        public static final int[] BaselineChild = R.styleable.BaselineChild;
    }
}
