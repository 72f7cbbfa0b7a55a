/*
 * Shows the stored profile picture full screen and drives picture changes from the edit menu item,
 * handing the picker dialog, camera permission results and activity results to ProfileUtils for
 * cropping and upload. A broadcast receiver registered in onAttach and unregistered in onDetach
 * redraws the picture whenever an update is broadcast. While attached, the action bar and status
 * bar are black; onDetach restores the primary colours. If no picture file exists when it is
 * drawn, the fragment pops itself off the back stack.
 */
package com.renvenor.app.myprofile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.soundcloud.android.crop.Crop;
import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.Logger;

import java.io.File;

public class ProfilePicFragment extends Fragment {
	
	private static final String	TAG	= "ProfilePicFragment";
	ImageView profilePicView;
	
	/**
	 * Created with the fragment, so the null checks in onAttach and onDetach always pass and
	 * registration stays paired between those two callbacks.
	 */
	PicUpdateReceiver picUpdateReceiver = new PicUpdateReceiver();
	
	private class PicUpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
	 		Logger.logDebug(5, TAG, "PicUpdateReceiver");
	 		// Senders reload the ProfileUtils bitmap cache before broadcasting, so showPic reads
	 		// the new image and not a stale one.
	 		showPic();
		}
		
	}

	private void showPic() {
		Logger.logDebug(5, TAG, "showPic");
		if(ProfileUtils.isProfilePicExist(getActivity())){
			Bitmap profilePick;
			try {
				profilePick = ProfileUtils.getProfilePick(getActivity());
				profilePicView.setImageBitmap(profilePick);
			} catch (Exception e) {
				Logger.logStackTrace(5, TAG, e);
			}
		}else{
			 // Reached after the picture file is deleted, for example by a successful delete
			 // followed by a broadcast, so the viewer closes instead of showing an empty image.
			 getActivity().getSupportFragmentManager().popBackStack();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Required so that onPrepareOptionsMenu is called for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.logDebug(5,TAG,"requestCode : "+requestCode+" resultCode : "+resultCode+" data : "+data);
		// Cancelled or failed results are ignored, so backing out of the gallery, camera or crop
		// changes nothing.
		if(resultCode == Activity.RESULT_OK){
			// 2: image picked from the gallery
			if(requestCode == MainActivity.REQUEST_LOAD_IMAGE){
				Uri uri = data.getData();
				ProfileUtils.beginCrop(this,uri);
			// 5: image captured with the camera
			}else if(requestCode == MainActivity.REQUEST_OPEN_CAMERA){
				
				// The camera wrote to the fixed path passed as EXTRA_OUTPUT in openCamera, so that
				// path is rebuilt here instead of being read from data; the crop step gets a file
				// URI to it.
				File file = ProfileUtils.createTempFile(getActivity());
				Uri uri = Uri.fromFile(file);
				Logger.logDebug(5,TAG,"image uri:"+uri);
				ProfileUtils.beginCrop(this,uri);
				
			}else if(requestCode == Crop.REQUEST_CROP){
				// Passes the crop result on to be compressed, uploaded and, on success, saved as
				// the new picture.
				ProfileUtils.handleCrop(getActivity(), data);
			}
		}
		
	}
	
	
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		 if(picUpdateReceiver != null){
			 IntentFilter filter =  new IntentFilter(MyProfile.ACTION_UPDATE_IMAGE);  
			 getActivity().registerReceiver(picUpdateReceiver,filter);  
	     }
		 ((AppCompatActivity) context).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		 // setStatusBarColor exists only from API 21, so older devices keep their status bar
		 // colour.
		 if (Build.VERSION.SDK_INT >= 21) {
	            Window window = getActivity().getWindow();
	            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	            window.setStatusBarColor(Color.BLACK);
	        }

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentActivity activity = getActivity();
		try {
			// Only MainActivity offers the drawer toggle; other hosts are left unchanged.
			if (activity instanceof MainActivity) {
				MainActivity mainActivity = (MainActivity) activity;
				mainActivity.setDrawerIndicatorEnabled(false);
			}
		} catch (Exception e) {
			Logger.logStackTrace(5, TAG, e);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_profile_pic, container, false);
		profilePicView = (ImageView) view.findViewById(R.id.profilePic);
		
		// Called here because profilePicView must exist first; with no picture, this call already
		// pops the fragment.
		showPic();
		
		return view;
	}
	@Override
	public void onDetach() {
		super.onDetach();
		if(picUpdateReceiver != null){
			 getActivity().unregisterReceiver(picUpdateReceiver);
		   }
		((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.primary)));
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.primary_dark));
        }
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId()==R.id.action_edit){
			// Opens the camera, gallery or delete chooser; the super result is still returned for
			// every item.
			ProfileUtils.showProfileImageDialog(ProfilePicFragment.this);
			
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Clears the host activity's items so that only the profile menu is shown.
		menu.clear();
		getActivity().getMenuInflater().inflate(R.menu.menu_my_profile, menu);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
	        @NonNull String permissions[], @NonNull int[] grantResults) {
	    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    
	    // Forwarded so that a CAMERA grant opens the camera the user asked for before the
	    // permission prompt.
	    ProfileUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}
}
