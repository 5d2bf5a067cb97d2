/*
 * Keeps banner actions keyed by holder class. The typed register method ensures each action is
 * only handed holders of its own class or a subclass.
 */
package ru.pelraro.ui.fragments.adapter;

public class BannerActionRegistry extends TypedBinderRegistry<BannerAction>
{
	public <T extends BannersAdapter.BannerHolder> BannerActionRegistry register(
			Class<T> clz, BannerAction<T> binder)
	{
		// The raw cast drops the holder type. dispatch only calls bindItem for holders assignable
		// to the registered class, which keeps the later raw bind call type-correct.
		super.register(clz, (BannerAction)binder);
		return this;
	}

	@Override
	protected void bindItem(BannersAdapter.BannerHolder holder,
			BannerAction binder)
	{
		binder.bind(holder);
	}

	public <T extends BannersAdapter.BannerHolder> BannerActionRegistry addBinder(
			Class<T> clz, BannerAction<T> binder)
	{
		// Same as register; it returns the registry so calls can be chained.
		return register(clz, binder);
	}
}
