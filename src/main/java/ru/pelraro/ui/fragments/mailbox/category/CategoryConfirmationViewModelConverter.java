/*
 * Turns a transaction category, or its absence, plus a message header into the texts, icon and
 * color of the category confirmation view. create picks one of two wordings. A null category
 * yields the "category deleted" and "remove filter" strings with the no-category icon and
 * background color. A real category yields the "category added" and "change confirm" strings using
 * its title, icon and color. Both branches fill the sender name taken from the header's From
 * field, and the result is an immutable private implementation.
 */
package ru.pelraro.ui.fragments.mailbox.category;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.my.mail.R;

import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.ParsedAddress;
import ru.pelraro.logic.header.HeaderInfo;

public class CategoryConfirmationViewModelConverter {

    public static CategoryConfirmationViewModel create(@Nullable MailItemTransactionCategory category,
                                                       HeaderInfo headerInfo,
                                                       Context context) {
        String senderName = getSenderName(headerInfo);
        // In the null-category branch, the sender name fills both the main text and the
        // confirmation text, and the button uses the remove-filter confirmation label.
        if (category == null) {
            return new CategoryConfirmationViewModelImpl(
                    context.getString(R.string.mail_category_deleted, senderName),
                    context.getString(R.string.mail_category_remove_filter_confirm, senderName),
                    context.getString(R.string.mail_category_remove_filter_confirm_ok),
                    R.drawable.ic_category_no_category,
                    R.color.select_category_no_category_bg
            );
        }

        MailItemTransactionCategory.TransactionInfo transactionInfo = category.getTransactionInfo();
        // Without transaction info there is no title, icon or color resource to read, so this
        // fails at once with IllegalStateException.
        if (transactionInfo == null) {
            throw new IllegalStateException("null transaction info");
        }
        String categoryName = context.getString(transactionInfo.getTitleResId());
        // The confirmation string receives the sender name first and the category title second.
        // The button reuses the add-filter "mark all" label.
        return new CategoryConfirmationViewModelImpl(
                context.getString(R.string.mail_category_added, categoryName),
                context.getString(R.string.category_change_confirm, senderName, categoryName),
                context.getString(R.string.add_filter_mark_all),
                transactionInfo.getIconResId(),
                transactionInfo.getColorResId()
        );
    }

    private static String getSenderName(HeaderInfo mScanId) {
        ParsedAddress address = new ParsedAddress(mScanId.getFrom());
        // Falls back to the bare email when the parsed display name is null or empty. For example,
        // a From holding only an address yields that address.
        String senderName = TextUtils.isEmpty(address.getName()) ? address.getEmail() : address.getName();
        return senderName;
    }

    /**
     * Immutable holder: each field is set once in the constructor, and the getters return the
     * fields unchanged.
     */
    private static class CategoryConfirmationViewModelImpl implements CategoryConfirmationViewModel {

        private final String mMainText;
        private final String mConfirmText;
        private final String mButtonText;
        private final int mIconResId;
        private final int mColorRes;

        private CategoryConfirmationViewModelImpl(String mainText, String confirmText, String buttonText, @DrawableRes int iconResId, @ColorRes int colorResId) {
            mMainText = mainText;
            mConfirmText = confirmText;
            mButtonText = buttonText;
            mIconResId = iconResId;
            mColorRes = colorResId;
        }

        @Override
        public String getMainText() {
            return mMainText;
        }

        @Override
        public String getConfirmationText() {
            return mConfirmText;
        }

        @Override
        public String getButtonText() {
            return mButtonText;
        }

        @Override
        public int getDrawableResId() {
            return mIconResId;
        }

        @Override
        public int getColorRes() {
            return mColorRes;
        }
    }
}
