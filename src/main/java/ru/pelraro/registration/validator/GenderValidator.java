/*
 * Accepts only the male or female gender id; any other value gives gender_not_selected.
 */
package ru.pelraro.registration.validator;

import ru.pelraro.resources.AppResources;

public class GenderValidator extends UserDataValidator<Integer> {

    public GenderValidator() {
    }

    @Override
    public Result getValidationResult(Integer data) {
        if ((data != AppResources.id.gender_male) && (data != AppResources.id.gender_female))
            return new ResStrResult(AppResources.string.gender_not_selected);
        return new OkResult();
    }
}
