/*
 * Maps each meta-thread mail category to its icon, color and title resources and to a fixed folder
 * id, and works out which categories can be shown. All lookups go through that folder id. from
 * turns an id back into a category. getAvailableCategories keeps a category only when the
 * configuration lists its id and the folder cache holds a folder with that id.
 */
package ru.pelraro.logic.content;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.my.mail.R;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.cache.MailBoxFolderCache;
import ru.pelraro.logic.content.impl.CommonDataManager;

public enum MetaThreadCategory {
	/**
	 * Each constant carries an anonymous CategoryInfo whose toString gives the lowercase key of
	 * the category, while the enum's own toString still returns the constant name.
	 */
	SOCIALS(new CategoryInfo() {
		@Override
		@DrawableRes
		public int getIconRes() {
			return R.drawable.ic_category_social;
		}

		@Override
		@ColorRes
		public int getColorRes() {
			return R.color.metathread_socials;
		}

		@Override
		@StringRes
		public int getTitleRes() {
			return R.string.social_meta_thread_folder;
		}

		@Override
		public long getFolderId() {
			return 500011L;
		}

		@Override
		public String toString() {
			return "socials";
		}
	}), MAILINGS(new CategoryInfo() {
		@Override
		@DrawableRes
		public int getIconRes() {
			return R.drawable.ic_category_mailings;
		}

		@Override
		@ColorRes
		public int getColorRes() {
			return R.color.metathread_mailings;
		}

		@Override
		@StringRes
		public int getTitleRes() {
			return R.string.newsletters_meta_thread_folder;
		}

		@Override
		public long getFolderId() {
			return 500013L;
		}

		@Override
		public String toString() {
			return "mailings";
		}
	}), SALES(new CategoryInfo() {
		@Override
		@DrawableRes
		public int getIconRes() {
			return R.drawable.ic_category_discounts;
		}

		@Override
		@ColorRes
		public int getColorRes() {
			return R.color.metathread_sales;
		}

		@Override
		@StringRes
		public int getTitleRes() {
			return R.string.discounts_meta_thread_folder;
		}

		@Override
		public long getFolderId() {
			return 500012L;
		}

		@Override
		public String toString() {
			return "sales";
		}
	});

	private CategoryInfo mCategoryInfo;

	MetaThreadCategory(@Nullable CategoryInfo categoryInfo) {
		mCategoryInfo = categoryInfo;
	}

	public CategoryInfo getCategoryInfo() {
		return mCategoryInfo;
	}

	/**
	 * Scans the three constants in order and returns null for any id that is not one of their
	 * folder ids, so callers must handle a null result.
	 */
	@Nullable
	public static MetaThreadCategory from(long id) {
		for (MetaThreadCategory value : values()) {
			if (value.getCategoryInfo().getFolderId() == id) {
				return value;
			}
		}
		return null;
	}

	/**
	 * Both checks must pass. For example, if the configuration lists 500011 and 500012 but the
	 * cache only finds 500011, the result is just SOCIALS. EnumSet iterates in declaration order
	 * (SOCIALS, MAILINGS, SALES), whatever order the configuration uses.
	 */
	public static Set<MetaThreadCategory> getAvailableCategories(Context context) {
		MailBoxFolderCache cache = CommonDataManager.getInstance(context).getContentCache().getFolderCache();
		Configuration config = ConfigurationRepository.from(context).getConfiguration();
		Set<Long> categoryIds = new HashSet<>(config.getMetaThreadsFolderIds());
		EnumSet<MetaThreadCategory> result = EnumSet.noneOf(MetaThreadCategory.class);
		for (MetaThreadCategory category : values()) {
			long folderId = category.getCategoryInfo().getFolderId();
			if (categoryIds.contains(folderId) && cache.findOwn(folderId) != null) {
				result.add(category);
			}
		}
		return result;
	}

	public interface CategoryInfo {
		@DrawableRes
		int getIconRes();

		@ColorRes
		int getColorRes();

		@StringRes
		int getTitleRes();

		long getFolderId();
	}
}
