/*
 * Base activity for the cloud screens. It creates the Google Drive and Dropbox managers after
 * ActivitySupport's setup, and on each resume with a network it reconnects to the stored platform
 * and calls dropboxManager.startLink(). It also retries the Google Drive connection when the
 * error-resolution activity returns RESULT_OK.
 */
package com.zalvetro.catrecorder;

import android.content.Intent;
import android.os.Bundle;

import com.zalvetro.catrecoder.lite.R;
import com.zalvetro.cloud.DropboxManager;
import com.zalvetro.cloud.GoogleDriveManager;

public class CloudSupportActivity extends ActivitySupport{

	public GoogleDriveManager googleDriveManager;
	public DropboxManager dropboxManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		googleDriveManager = new GoogleDriveManager(this);
		dropboxManager = new DropboxManager(this);
	}
	public void loginCloud(){
		// Nothing happens unless the logged-in flag is set. The Dropbox branch is empty, so for
		// Dropbox only startLink in onResume runs.
		if(preferences.getBoolean("prefence_cloud_logined", false)){
			if(preferences.getString("prefence_cloud_platform", "").equals(getString(R.string.google_drive))){
				if (!googleDriveManager.isConnected()) 
					googleDriveManager.connect();
			}else if(preferences.getString("prefence_cloud_platform", "").equals(getString(R.string.DropBox))){

			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Google Drive resolution result
		case GoogleDriveManager.REQUEST_RESOLVE_ERROR:
			if (resultCode == RESULT_OK) 
			{
				if(!googleDriveManager.isConnected())
					googleDriveManager.connect();
			}
			break;
		default:
			// Request codes other than the Drive resolution code are passed to the superclass.
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}

	}
	@Override
	public void onResume() {

		super.onResume();
		// Without a network, neither login nor startLink is attempted on this resume.
		if(isNetworkConnected()){
			loginCloud();
			dropboxManager.startLink();
		}
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
}
