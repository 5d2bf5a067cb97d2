/*
 * Applies one piece of banner styling to a holder of type T.
 */
package ru.pelraro.ui.fragments.adapter.banner;

import ru.pelraro.ui.fragments.adapter.BannersAdapter;

public interface BannerBinder<T extends BannersAdapter.BannerHolder>{

    void bind(T holder);

}
