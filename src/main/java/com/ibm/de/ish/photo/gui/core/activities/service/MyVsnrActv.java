package com.ibm.de.ish.photo.gui.core.activities.service;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.gui.core.base.BaseCompactActivity;
import com.ibm.de.ish.photo.gui.core.base.ToolbarHelper;
import com.ibm.de.ish.photo.sdk.PhotoSDK;

/**
 * Screen showing the vsnr returned by PhotoSDK.
 */
public class MyVsnrActv extends BaseCompactActivity {
	
	/**
	 * {@link Toolbar} instance
	 */
	private Toolbar toolbar;
	
	/**
	 * {@link ActionBar} instance
	 */
	private ActionBar actionBar;
	
	/**
	 * {@link TextView} of the vsnr info
	 */
	private TextView vsnrInfoView;
	
	/**
	 * {@link TextView} showing the vsnr
	 */
	private TextView vsnrNumberView;
	
	/**
	 * Sets up the {@link Toolbar} for the {@link MyVsnrActv} before
	 * calling {@link #findViewById(int)} on all relevant screen elements.
	 */
	private void findViewStub(){
		toolbar = ((Toolbar)findViewById(AppResources.ViewIds.toolbar));
		setSupportActionBar(toolbar);
		actionBar = getSupportActionBar();
		if(actionBar != null){
			ToolbarHelper.getInstance().init(this, toolbar, false);
			ToolbarHelper.getInstance().setTitle(toolbar, getString(AppResources.StringIds.my_vnsr_toolbar_title));
			ToolbarHelper.getInstance().setLeftButtonVisibility(toolbar, 0);
		}
	}
	
	/**
	 * Looks up the vsnr views.
	 */
	private void bindViews(){
		vsnrInfoView = (TextView)findViewById(AppResources.ViewIds.vsnr_info);
		vsnrNumberView = (TextView)findViewById(AppResources.ViewIds.vsnr_number);
	}
		
	private void showVsnr() {
		// Read once on creation. The text is not refreshed while the screen stays open.
		vsnrNumberView.setText(PhotoSDK.getInstance().getVSNR());		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any view lookup, and bindViews must run before showVsnr,
		// which writes to vsnrNumberView.
		setContentForActivity(AppResources.LayoutIds.my_vsnr_actv);
		findViewStub();
		bindViews();
		showVsnr();
	}
	
}
