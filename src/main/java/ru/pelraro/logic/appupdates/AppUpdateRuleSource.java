/*
 * Contract for anything that supplies the app-update rules to choose from.
 */
package ru.pelraro.logic.appupdates;

import java.util.List;

public interface AppUpdateRuleSource {

    List<AppUpdateRule> getRules();

}
