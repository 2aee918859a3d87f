package com.ixlafen.android.dealchaat.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlafen.android.dealchaat.R;

/**
 * The app's own title bar, placed in the screen layouts: an optional back arrow and a home logo
 * (the back click listener serves both), a title with an optional tap arrow, and a row of icon
 * buttons on the right, one per added Action.
 */
public class ActionBar extends LinearLayout {

	/** One icon button of the bar: getDrawable() is its icon, performAction runs on a tap. */
	public interface Action {
		void performAction(View view);

		int getDrawable();
	}

	private View mHome;
	private ImageView mBack;
	private ImageView mHomeLogo;
	private View mTitleArea;
	private TextView mTitle;
	private ImageView mTitleArrow;
	private LinearLayout mActions;

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		// A background set in the layout wins; the colour is only a default.
		if (getBackground() == null)
			setBackgroundResource(R.color.actionbar_background);
		// The layout is inflated into this view. It must hold all seven ids below, or findViewById
		// returns null and later calls fail.
		LayoutInflater.from(context).inflate(R.layout.widget_action_bar, this);
		mHome = findViewById(R.id.actionbar_home);
		mBack = (ImageView) findViewById(R.id.actionbar_back);
		mHomeLogo = (ImageView) findViewById(R.id.actionbar_home_logo);
		mTitleArea = findViewById(R.id.actionbar_title_area);
		mTitle = (TextView) findViewById(R.id.actionbar_title);
		mTitleArrow = (ImageView) findViewById(R.id.actionbar_title_arrow);
		mActions = (LinearLayout) findViewById(R.id.actionbar_actions);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setHeaderText(int resId) {
		mTitle.setText(resId);
	}

	/**
	 * Both names set the same title view as setTitle and setHeaderText.
	 */
	public void setCustumHeaderText(String text) {
		mTitle.setText(text);
	}

	public void setCustumHeaderText(int resId) {
		mTitle.setText(resId);
	}

	/** Id 0 leaves the logo empty. */
	public void setHomeLogo(int resId) {
		mHomeLogo.setImageResource(resId);
	}

	public void setTitleTapArrowVisibility(int visibility) {
		mTitleArrow.setVisibility(visibility);
	}

	public void setDisplayHomeAsUpEnabled(boolean show) {
		// GONE, not INVISIBLE, so the arrow frees its space.
		mBack.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setonBackClickListener(View.OnClickListener listener) {
		// The listener is on the home area, so a tap on the logo fires it even when the back arrow
		// is hidden.
		mHome.setOnClickListener(listener);
	}

	public void setOnTitleClickListener(View.OnClickListener listener) {
		mTitleArea.setOnClickListener(listener);
	}

	public void addAction(final Action action) {
		ImageButton button = (ImageButton) LayoutInflater.from(getContext()).inflate(
				R.layout.widget_action_bar_item, mActions, false);
		button.setImageResource(action.getDrawable());
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				action.performAction(view);
			}
		});
		// Buttons appear in the order they are added, and none is ever removed.
		mActions.addView(button);
	}
}
