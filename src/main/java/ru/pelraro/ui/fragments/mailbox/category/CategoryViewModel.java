/*
 * Represents one selectable entry in the category picker. Each entry has an icon, a name string
 * resource, an already resolved tint color, its kind, and the meta-thread or transaction category
 * it came from. The three factory methods build the three kinds, and each leaves the unrelated
 * source field null. The highlight flag is the only state that changes after construction.
 * Equality and hashing use only the name resource and the kind, so entries with the same title and
 * kind compare equal even when their icon, color or source differ.
 */
package ru.pelraro.ui.fragments.mailbox.category;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.my.mail.R;

import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationProvider;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.MetaThreadCategory;

public class CategoryViewModel implements SelectCategoryPresenter.View.ViewModel {

    @DrawableRes
    private int mResId;
    @StringRes
    private int mName;
    private boolean mIsHighLighted;
    private SelectCategoryPresenter.View.ViewModel.Type mType;

    @Nullable
    private MetaThreadCategory mMetaThread;
    @Nullable
    private MailItemTransactionCategory mTransactionCategory;
    /**
     * Holds a color value, not a color resource id; the factories resolve it before construction.
     */
    @ColorInt
    private int mTintColor;

    private CategoryViewModel(@DrawableRes int resId,
                              @StringRes int name, @ColorInt int tintColor,
                              SelectCategoryPresenter.View.ViewModel.Type type,
                              @Nullable MetaThreadCategory metaThread,
                              @Nullable MailItemTransactionCategory transactionCategory) {
        mResId = resId;
        mName = name;
        mTintColor = tintColor;
        mType = type;
        mMetaThread = metaThread;
        mTransactionCategory = transactionCategory;
    }

    /**
     * Resolves the tint from the info's color resource and keeps the transaction category, which
     * getTransactionCategory later returns while getMetaThread returns null.
     */
    public static CategoryViewModel from(@NonNull MailItemTransactionCategory transactionCategory, @NonNull MailItemTransactionCategory.TransactionInfo transactionInfo, Context context) {
        return new CategoryViewModel(
                transactionInfo.getIconResId(),
                transactionInfo.getTitleResId(),
                context.getResources().getColor(transactionInfo.getColorResId()),
                Type.TRANSACTION,
                null,
                transactionCategory);
    }

    public static CategoryViewModel from(@NonNull MetaThreadCategory metaThreadCategory, Context context) {
        MetaThreadCategory.CategoryInfo categoryInfo = metaThreadCategory.getCategoryInfo();
        // A configured color pair for the category's folder overrides the built-in color, and its
        // second value becomes the tint. When there is no pair, the category's own color resource
        // is resolved instead.
        Configuration.IntPair categoryColors = ConfigurationProvider.getProvider(context).getConfiguration().getMetaThreadColors(categoryInfo.getFolderId());
        @ColorInt
        int color = categoryColors != null
                ? categoryColors.getSecond()
                : context.getResources().getColor(categoryInfo.getColorRes());
        return new CategoryViewModel(
                categoryInfo.getIconRes(),
                categoryInfo.getTitleRes(),
                color,
                Type.METATHREAD,
                metaThreadCategory,
                null
        );
    }

    /**
     * Builds the no-category entry, which carries neither a meta-thread nor a transaction
     * category, so both getters return null.
     */
    public static CategoryViewModel noCategory(Context context) {
        return new CategoryViewModel(
                R.drawable.ic_category_no_category,
                R.string.no_category,
                context.getResources().getColor(R.color.select_category_no_category_bg),
                Type.NO_CATEGORY,
                null,
                null);
    }

    @DrawableRes
    @Override
    public int getIcon() {
        return mResId;
    }

    @ColorInt
    @Override
    public int getIconTintColor() {
        return mTintColor;
    }

    @StringRes
    @Override
    public int getName() {
        return mName;
    }

    @Override
    public Type getType() {
        return mType;
    }

    /**
     * The highlight flag is left out of equals and hashCode, so toggling it does not change where
     * an entry sits in a hash-based collection.
     */
    public void setHighlighted(boolean highlighted) {
        mIsHighLighted = highlighted;
    }

    @Override
    public boolean isHighlighted() {
        return mIsHighLighted;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CategoryViewModel that = (CategoryViewModel) o;

        // Only the name resource and the type decide equality; icon, tint, highlight and source
        // are ignored.
        if (mName != that.mName) return false;
        return mType == that.mType;

    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals uses. For example, name 7 and a type hash h
        // give 31*7+h = 217+h.
        int result = mName;
        result = 31 * result + mType.hashCode();
        return result;
    }

    @Nullable
    public MetaThreadCategory getMetaThread() {
        return mMetaThread;
    }

    @Nullable
    public MailItemTransactionCategory getTransactionCategory() {
        return mTransactionCategory;
    }
}
