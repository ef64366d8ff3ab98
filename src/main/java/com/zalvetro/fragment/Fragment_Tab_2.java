/*
 * Works the same as Fragment_Tab_1 except that its LayoutManager is built with 1 as the last
 * argument; the tab's view and its pause, resume, destroy, filter and action-mode calls all go to
 * that manager.
 */
package com.zalvetro.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvetro.catrecoder.lite.R;
import com.zalvetro.catrecorder.ActivitySupport;
import com.zalvetro.catrecorder.CloudSupportActivity;
import com.zalvetro.manager.LayoutManager;

public class Fragment_Tab_2 extends Fragment {
	/**
	 * Package-private here, unlike the private field in Fragment_Tab_1; it is null until
	 * onCreateView runs, which is why each forwarding method checks it.
	 */
	LayoutManager layout;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_main, container, false);
		layout = new LayoutManager((CloudSupportActivity) getActivity(),((ActivitySupport)getActivity()).preferences,1);
		layout.initLayout(rootView);
		return rootView;
	}
	
	public void stopActionMode(){
		if(layout!=null &&layout.getActionMode()!=null){
			layout.getActionMode().finish();
		}
	}
	
	public void callFilter(String keyWord){
		if(layout!=null){
			layout.filter(keyWord);
		}
	}
	
	@Override
	public void onPause() {
		// The manager pauses before the fragment's own onPause, while resume and destroy reach it
		// only after super.
		if(layout!=null){
			layout.onPause();
		}
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(layout!=null){
			layout.onResume();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(layout!=null){
			layout.onDestroy();
		}
	}
	
}
