/*
 * A plate condition that asks the package manager whether a package exists. It ignores all events.
 */
package ru.pelraro.logic.plates;

import android.content.Context;
import android.content.pm.PackageManager;

import ru.pelraro.ui.presentation.EventsAcceptor;

/**
 * Satisfied unless an application with the given package name is installed; a key that names no
 * package always passes.
 */
public class AppNotInstalledRule implements PlateCondition {

    private final String packageName;

    public AppNotInstalledRule(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public boolean isSatisfied(Context context) {
        if (packageName == null || packageName.isEmpty()) {
            return true;
        }
        try {
            // Flag 0 asks for no extra details, because only whether the lookup throws matters.
            // NameNotFoundException means the package is absent, so the rule passes.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    @Override
    public void onEvent(EventsAcceptor.Event event) {
        //do nothing
    }
}
