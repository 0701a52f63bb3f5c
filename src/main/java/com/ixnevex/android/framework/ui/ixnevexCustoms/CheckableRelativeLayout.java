package com.ixnevex.android.framework.ui.ixnevexCustoms;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import ixnevex.android.microsoft.wlm.R;

/**
 * A RelativeLayout row that can be checked. The checkbox attribute names the id of the child
 * CompoundButton that shows the state. The layout owns the state: the child only mirrors it and
 * is made neither clickable nor focusable, so a touch goes to the row (and to the list's item
 * click listener) instead of changing the child alone.
 */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable {
	/** The id of the child showing the state, View.NO_ID when the attribute is missing. */
	private final int checkboxId;
	/** The child showing the state, null until inflation is finished or if none is found. */
	private CompoundButton checkbox;
	private boolean checked;

	public CheckableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		final TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.CheckableRelativeLayout);
		this.checkboxId = ta.getResourceId(R.styleable.CheckableRelativeLayout_checkbox, View.NO_ID);
		ta.recycle();
	}

	/**
	 * The child can only be looked up once the children are inflated. A state set before that is
	 * applied to it here.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (this.checkboxId != View.NO_ID) {
			final View child = this.findViewById(this.checkboxId);
			if (child instanceof CompoundButton) {
				this.checkbox = (CompoundButton) child;
				this.checkbox.setClickable(false);
				this.checkbox.setFocusable(false);
				this.checkbox.setChecked(this.checked);
			}
		}
	}

	public boolean isChecked() {
		return this.checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		if (this.checkbox != null) {
			this.checkbox.setChecked(checked);
		}
	}

	public void toggle() {
		this.setChecked(!this.checked);
	}
}
