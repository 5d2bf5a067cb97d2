/*
 * An update rule: a name, a rule type, a flow, a time span and a value range.
 */
package ru.pelraro.logic.appupdates;

public interface AppUpdateRule {

    String getRuleName();

    AppUpdateRuleType getRuleType();

    AppUpdateFlowType getFlowType();

    long getStartTimeMillis();

    long getEndTimeMillis();

    int getMinValue();

    int getMaxValue();
}
