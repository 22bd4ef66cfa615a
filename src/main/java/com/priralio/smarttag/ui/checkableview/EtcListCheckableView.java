/*
 * Row view of the etc tag delete list. fillContent shows the title and the default mark.
 * Implementing Checkable lets the list's choice mode check the row, and the checked state is kept
 * only in the row's check box.
 */
package com.priralio.smarttag.ui.checkableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priralio.smarttag.R;

/**
 * A row of the etc tag delete list. The ListView checks it, and the check box shows it.
 */
public class EtcListCheckableView extends LinearLayout implements Checkable {

	public EtcListCheckableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the tag title, and the default mark when taginfo is "1".
	 */
	public void fillContent(int position, String title, String taginfo) {
		((TextView) findViewById(R.id.etcDeleteListTextView)).setText(title);
		ImageView defaultImageView = (ImageView) findViewById(R.id.etcDeleteListDefault);
		// Only "1" shows the mark; null or any other value hides it with GONE, so it takes no
		// space.
		defaultImageView.setVisibility("1".equals(taginfo) ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean isChecked() {
		return ((CheckBox) findViewById(R.id.etcDeleteCheckBox)).isChecked();
	}

	@Override
	public void setChecked(boolean checked) {
		((CheckBox) findViewById(R.id.etcDeleteCheckBox)).setChecked(checked);
	}

	@Override
	public void toggle() {
		setChecked(!isChecked());
	}
}
