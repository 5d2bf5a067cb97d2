/*
 * Per-item push filter that adds an account and an item id.
 */
package ru.pelraro.logic.pushfilters;

public interface PushFilterItem extends PushFilter {

    String getAccount();

    Long getItemId();
}
