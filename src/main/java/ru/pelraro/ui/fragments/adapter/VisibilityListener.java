/*
 * Callback for a view being shown or hidden.
 */
package ru.pelraro.ui.fragments.adapter;

public interface VisibilityListener
{
	void onShown();

	void onHidden();
}
