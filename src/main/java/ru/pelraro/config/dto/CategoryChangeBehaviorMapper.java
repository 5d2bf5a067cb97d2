/*
 * Presents the change-category config as a CategoryChangeBehavior whose getters read the config
 * again on every call rather than caching. Each call re-parses the view-type strings and re-maps
 * the category order through a new CategoryListMapper.
 */
package ru.pelraro.config.dto;

import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import ru.pelraro.config.Configuration;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.mailapp.AppConfigSource;

public class CategoryChangeBehaviorMapper {
    public Configuration.CategoryChangeBehavior toCategoryChangeBehavior(final AppConfigSource.FeatureFlags.ChangeCategoryConfig config) {
        return new Configuration.CategoryChangeBehavior() {
            @Override
            public Set<ViewType> getPlateViewTypes() {
                // Plate view types come from the list of places where an existing category may be
                // changed; dots view types come from the list of places where a category may be
                // assigned.
                return toViewTypes(config.getAllowChangeExistingCategoryIn());
            }

            @Override
            public Set<ViewType> getDotsViewTypes() {
                return toViewTypes(config.getAllowAssignCategoryIn());
            }

            @Override
            public boolean isChangeEnabled() {
                return config.getAllowFilterCreation();
            }

            @Override
            public List<MailItemTransactionCategory> getCategories() {
                return new CategoryListMapper().mapCategories(config.getTransactionCategoriesOrder());
            }
        };
    }

    /**
     * Upper-cases each name with the English locale so the match does not depend on the device
     * locale, then looks it up with valueOf. Unknown names are skipped silently, and duplicates
     * collapse in the EnumSet, which iterates in enum declaration order. An empty input list gives
     * an empty set.
     */
    private Set<Configuration.CategoryChangeBehavior.ViewType> toViewTypes(List<String> viewTypes) {
        Set<Configuration.CategoryChangeBehavior.ViewType> result = EnumSet.noneOf(Configuration.CategoryChangeBehavior.ViewType.class);
        for (String viewType : viewTypes) {
            try {
                Configuration.CategoryChangeBehavior.ViewType value = Configuration.CategoryChangeBehavior.ViewType.valueOf(viewType.toUpperCase(Locale.ENGLISH));
                result.add(value);
            } catch (IllegalArgumentException ignore) {
            }
        }
        return result;
    }
}
