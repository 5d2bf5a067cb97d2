/*
 * Registers banner binders per holder class on TypedBinderRegistry and runs each one through
 * bindItem; both registration methods return this for chaining.
 */
package ru.pelraro.ui.fragments.adapter.banner;

import ru.pelraro.ui.fragments.adapter.BannersAdapter;
import ru.pelraro.ui.fragments.adapter.TypedBinderRegistry;

public class BinderRegistry extends TypedBinderRegistry<BannerBinder> {

    public <T extends BannersAdapter.BannerHolder> BinderRegistry addBinder(Class<T> holderClass, BannerBinder<T> bannerBinder) {
        // Calls the parent explicitly because register here delegates to addBinder, so an
        // unqualified call could resolve back to it.
        super.register(holderClass, bannerBinder);
        return this;
    }

    public <T extends BannersAdapter.BannerHolder> BinderRegistry register(Class<T> holderClass, BannerBinder<T> bannerBinder) {
        return addBinder(holderClass, bannerBinder);
    }

    @Override
    protected void bindItem(BannersAdapter.BannerHolder holder, BannerBinder item) {
        item.bind(holder);
    }

}
