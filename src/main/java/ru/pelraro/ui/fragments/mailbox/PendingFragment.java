/*
 * Placeholder fragment that only inflates the pending layout and tags its root view with item id
 * -2.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.my.mail.R;

public class PendingFragment extends DeferredOptionsMenuFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent means the layout parameters declared on the layout's root
		// are not used, and the view is not added to container here.
		View view = inflater.inflate(R.layout.pending_fragment, null);
		// Tag the view with a placeholder item id
		view.setTag(R.id.tag_item_id, Long.valueOf(-2L));
		return view;
	}
}
