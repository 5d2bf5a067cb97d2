/*
 * Row view holder that also looks up the counter text view by id in the inflated row layout.
 */
package ru.pelraro.ui.fragments.adapter.holder.mailitem;

import android.view.View;
import android.widget.TextView;

import com.my.mail.R;

public class CounterViewHolder extends MailItemViewHolder {
	public final TextView counterView;

	public CounterViewHolder(View view) {
		super(view);
		counterView = (TextView) view.findViewById(R.id.counter);
	}
}
