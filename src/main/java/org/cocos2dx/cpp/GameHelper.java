/*
 * Static helper that shows and hides a progress dialog on the UI thread of the activity passed to
 * init.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.app.ProgressDialog;

public class GameHelper {

	private static Activity mActivity;
	private static ProgressDialog mDialog;

	/**
	 * Must run before showDown or hideInfo, since both call mActivity directly.
	 */
	public static void init(Activity activity)
	{
		mActivity = activity;
	}

	public static void showDown()
	{
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mDialog = ProgressDialog.show(mActivity, null, "Downloading game...");
			}
		});
	}

	public static void hideInfo()
	{
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Guards against hideInfo running before any showDown. mDialog holds only the
				// dialog from the latest showDown.
				if (mDialog != null) {
					mDialog.dismiss();
				}
			}
		});
	}
}
