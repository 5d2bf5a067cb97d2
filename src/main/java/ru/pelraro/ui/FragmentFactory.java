/*
 * A serializable chain of fragment factories. createFragment builds the subclass's fragment and
 * stores in its arguments the next factory that accepts the context, and from reads that factory
 * back. StubFactory ends a chain: it always reports it should be shown, so a walk reaching it
 * stops there, and it throws if asked for a fragment or a successor.
 */
package ru.pelraro.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;

import java.io.Serializable;

public abstract class FragmentFactory implements Serializable {

    public static final String EXTRA_NEXT_FRAGMENT_FACTORY = "extra_next_fragment_factory";

    public Fragment createFragment(Context context) {
        Fragment fragment = createFragment();
        Bundle arguments = fragment.getArguments();
        // Arguments already set by the subclass are kept, and the next factory is added to them.
        if (arguments == null) {
            arguments = new Bundle();
        }
        arguments.putSerializable(EXTRA_NEXT_FRAGMENT_FACTORY, resolveNextFragmentFactory(context));
        fragment.setArguments(arguments);
        return fragment;
    }

    @NonNull
    FragmentFactory resolveNextFragmentFactory(Context context) {
        // Walks the successors until one accepts the context. For a chain A, B, C, stub where B
        // declines and C accepts, A's fragment gets C, and if none accept it gets the stub.
        FragmentFactory fragmentFactory = getNextFragmentFactory();
        if (fragmentFactory.shouldBeShown(context)) {
            return fragmentFactory;
        }
        return fragmentFactory.resolveNextFragmentFactory(context);
    }

    public static FragmentFactory from(Fragment fragment) {
        return (FragmentFactory) fragment.getArguments().getSerializable(EXTRA_NEXT_FRAGMENT_FACTORY);
    }

    /**
     * Gets the factory that follows this one
     * @see #createFragment(android.content.Context)
     */
    @NonNull
    abstract FragmentFactory getNextFragmentFactory();

    protected abstract Fragment createFragment();

    abstract boolean shouldBeShown(Context context);

    /**
     * Gets resource string id of fragment's title that created by this factory
     * */
    @StringRes
    abstract int getScreenTitleRes();

    /**
     * Shows whether fragment's item 'Add account' is visible
     * @return true if the item is visible and false otherwise
     */
    abstract boolean isAddAccountShown();

    public static class StubFactory extends FragmentFactory {

        @Override
        @NonNull
        FragmentFactory getNextFragmentFactory() {
            throw new IllegalStateException("This factory should be the last");
        }

        @Override
        protected Fragment createFragment() {
            throw new IllegalStateException("No more fragments to show.");
        }

        @Override
        boolean shouldBeShown(Context context) {
            return true;
        }

        @Override
        int getScreenTitleRes() {
            return 0;
        }

        @Override
        boolean isAddAccountShown() {
            return true;
        }
    }
}
