/*
 * Shows the preferences screen. It has an action bar with a side-panel toggle and a back button,
 * and a row that opens ManageSubscribedMerchants. The slide holder is disabled, so the side panel
 * opens only through the action-bar action, and any side-panel action closes this screen.
 */
package com.ixlafen.android.dealchaat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixlafen.android.dealchaat.fragments.SidePanelFragment;
import com.ixlafen.android.dealchaat.widgets.ActionBar;
import com.ixlafen.android.dealchaat.widgets.SlideHolder;

public class PreferenceActivity extends FragmentActivity {

	private ActionBar mActionBar;
	private SlideHolder mSlideHolder;
	private Context mContext = null;
	private SidePanelFragment sidePanelFragment;
	
	private RelativeLayout mLayoutManageMerchant;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preference);
		mContext = this;

		mActionBar = (ActionBar) findViewById(R.id.actionBar1);
		mActionBar.setHomeLogo(R.drawable.ic_prefs);
		mActionBar.addAction(toggleSidePanel());
		// Here the header is set from a literal string rather than a string resource.
		mActionBar.setCustumHeaderText("Preferences");
		mActionBar.setonBackClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mSlideHolder=(SlideHolder) findViewById(R.id.slideHolder);
		// Disabled, so the panel is reached only through the action from toggleSidePanel.
		mSlideHolder.setEnabled(false);
		sidePanelFragment=(SidePanelFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_panel);		
		// Every side-panel action, whatever its name, just finishes this activity.
		sidePanelFragment.setActionListner(new SidePanelFragment.ActionListner() {
			
			@Override
			public void notifyAction(String action) {
				finish();
			}
		});
		
		mLayoutManageMerchant = (RelativeLayout) findViewById(R.id.layoutManageSubscribedMerchant);
		// The row starts ManageSubscribedMerchants on top of this screen and leaves this one open.
		mLayoutManageMerchant.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent=new Intent(PreferenceActivity.this,ManageSubscribedMerchants.class);
				startActivity(intent);
			}
		});
	}
	


	/**
	 * Builds the action-bar action that toggles the side panel, finding the SlideHolder again on
	 * each tap. Any exception from the toggle is swallowed, not logged.
	 */
	private ActionBar.Action toggleSidePanel() {
		ActionBar.Action sidePanelAction=new ActionBar.Action() {
			@Override
			public void performAction(View view) {
				try {
					SlideHolder	mSlideHolder=(SlideHolder) findViewById(R.id.slideHolder);
					mSlideHolder.toggle();
				} catch (Exception e) {
					
				}
			}

			@Override
			public int getDrawable() {

				return R.drawable.side_panel_icon;
			}
		};
		return sidePanelAction;
	}

}
