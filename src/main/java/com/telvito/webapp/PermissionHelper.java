/*
 * Requests the storage, phone-state and audio permissions and calls the listener once all three
 * are held. applyPermissions asks only for the ones still missing, or calls the listener at once
 * when none are missing. The host activity must pass its result to onActivityResult, which checks
 * all three again.
 */
package com.telvito.webapp;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

/**
 * Asks for the dangerous permissions that the app uses and tells its listener once all are granted.
 */
public class PermissionHelper {
	public interface OnApplyPermissionListener {
		void onAfterApplyAllPermission();
	}

	/**
	 * This code is sent with the request and matched in onActivityResult, so this result can be
	 * told apart from others.
	 */
	private static final int REQUEST_CODE_PERMISSIONS = 3;
	private static final String[] PERMISSIONS = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.RECORD_AUDIO,
	};

	private Activity mActivity;
	private OnApplyPermissionListener mListener;

	public PermissionHelper(Activity activity) {
		mActivity = activity;
	}

	public void setOnApplyPermissionListener(OnApplyPermissionListener listener) {
		mListener = listener;
	}

	public boolean isAllRequestedPermissionGranted() {
		return MissingPermissions().length == 0;
	}

	//申请未授予的权限，都已授予时直接通知
	public void applyPermissions() {
		String[] missing = MissingPermissions();
		if (missing.length > 0) {
			ActivityCompat.requestPermissions(mActivity, missing, REQUEST_CODE_PERMISSIONS);
		} else if (mListener != null) {
			mListener.onAfterApplyAllPermission();
		}
	}

	//从权限申请返回后，全部授予时通知
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The grant state is read afresh instead of from the result, so resultCode and intent go
		// unused; if any permission is still refused, the listener is not called.
		if (requestCode == REQUEST_CODE_PERMISSIONS && isAllRequestedPermissionGranted() && mListener != null) {
			mListener.onAfterApplyAllPermission();
		}
	}

	private String[] MissingPermissions() {
		ArrayList<String> missing = new ArrayList<String>();
		for (String p : PERMISSIONS) {
			if (ContextCompat.checkSelfPermission(mActivity, p) != PackageManager.PERMISSION_GRANTED) {
				missing.add(p);
			}
		}
		return missing.toArray(new String[0]);
	}
}
