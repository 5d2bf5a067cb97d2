/*
 * NativeBanner extension that is notified with a view and a list of views.
 */
package ru.pelraro.logic.content;

import android.view.View;

import java.util.List;

public interface ViewListener  extends NativeBanner {
	public void onViews(View view, List<View> viewList);
}
