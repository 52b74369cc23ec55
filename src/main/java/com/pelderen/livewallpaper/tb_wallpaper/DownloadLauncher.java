/*
 * Pager page asking the user to install a launcher before applying the live wallpaper. The
 * download button text and store link come from remote custom settings. Each resume checks whether
 * the promoted launcher package is installed; this toggles the download check mark and gates the
 * apply button. The next action, set while resumed and cleared on pause, applies the wallpaper and
 * moves to the CustomizeInteraction page.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.timmystudios.tmelib.TmeCustomSettings;
import com.timmystudios.tmelib.TmeResultCallback;
import com.pelderen.livewallpaper.LWPUtils;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.analytics.Analytics;
import com.pelderen.livewallpaper.tb_wallpaper.settings.CustomSettings;

public class DownloadLauncher extends NavigablePageFragment {
	
	protected Button mApplyButton;
	protected TextView mApplyText;
	
	protected TextView mDownloadText;
	protected Button mDownloadButton;
	protected View mDownloadCheck;

	/**
	 * Static, so the step-1 analytics event fires at most once per process, even across new
	 * instances of this page.
	 */
	protected static boolean mAnalyticsStep1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.download_laucher, container, false);
		initViews(view, false, true);
		

		mApplyText = view.findViewById(R.id.apply_text);
		mDownloadText = view.findViewById(R.id.download_text);
		mDownloadButton = view.findViewById(R.id.btn_download);
		mDownloadCheck = view.findViewById(R.id.btn_download_check);

		mApplyButton = view.findViewById(R.id.next_btn);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mApplyText.setText(getContext().getString(R.string.download_launcher_apply_text) +  " " +  getContext().getString(R.string.app_name)); 
		
		((MainActivity)getActivity()).getCustomSettings(new TmeResultCallback<TmeCustomSettings>() {
			@Override
			public void onResult(final TmeCustomSettings obj) {
				// With null settings the default text stays and the download button gets no click
				// handler.
				final CustomSettings data = (CustomSettings) obj;
				
				if (data != null){
					mDownloadText.setText(new StringBuilder(getContext().getString(R.string.download_launcher_text))
						.append(" ")
						.append((data.launcherName != null) ? data.launcherName : getContext().getString(R.string.default_launcher_name))
						.toString()
					);
					
					// The store link is wired only when the settings supply a URL.
					if (data.launcherUrl != null) {
						mDownloadButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Analytics.tagEvent(Analytics.Event.VIEW_STORE_EXTERNAL_APP, new Analytics.ParamValue(Analytics.Param.PACKAGE, data.launcherUrl));
								UiUtils.openStoreUrl(data.launcherUrl, getContext());
							}
						});
					}
				}
			}
		});
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Package name recorded by the background page when the launcher is promoted.
		String lp = Utils.getLauncherPackage();
		boolean isPackageInstalled = LWPUtils.isPackageInstalled(getContext(), lp);

		if (isPackageInstalled) {
			mDownloadButton.setEnabled(false);
			mDownloadCheck.setVisibility(View.VISIBLE);
			
			if (!mAnalyticsStep1){
				Analytics.tagEvent(Analytics.Event.PROMO_LAUNCHER_STEP_1);
				mAnalyticsStep1 = true;
			}
			
		}else{
			mDownloadButton.setEnabled(true);
			mDownloadCheck.setVisibility(View.INVISIBLE);
		}
		
		// Apply is usable only once the launcher is installed.
		mApplyButton.setClickable(isPackageInstalled);
		mApplyButton.setEnabled(isPackageInstalled);
		
		// Set on every resume and cleared on pause, so the pager's next action works only while
		// this page is showing.
		setNextAction(new Action() {
			@Override
			public void execute() {
				LWPUtils.applyLWP(getActivity());
				getPagerParent().selectPage(CustomizeInteraction.class);
			}
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
		setNextAction(null);
	}
	
}
