/*
 * Static helpers for the profile picture flow: an image from the gallery or camera is cropped
 * square into the cache, then downscaled, rotated to its EXIF orientation and written as a JPEG,
 * then uploaded; on a "success" reply it is copied into the private profile.jpg that the rest of
 * the code reads. A single static Bitmap caches that file; getProfilePick fills it lazily and
 * initProfilePic reloads it after each save or delete, before the callbacks broadcast
 * MyProfile.ACTION_UPDATE_IMAGE and a second update action so listeners redraw from fresh data.
 * Deleting and downloading go through server calls whose callbacks change the local file. The
 * class also holds small helpers for e-mail checks, operator-list inserts and content-URI path
 * lookup.
 */
package com.renvenor.app.myprofile;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.soundcloud.android.crop.Crop;
import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.Utility.PermissionClass;
import com.renvenor.app.database.tables.TableMobileOperator;
import com.renvenor.app.webtask.APIConstants;
import com.renvenor.app.webtask.HTTPPostTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProfileUtils  {
	private final static String TAG = "ProfileUtils";
	/**
	 * Shared across all callers; null means either not loaded yet or no file, so getProfilePick
	 * retries the disk each time while no picture exists.
	 */
	private static Bitmap bitmapProfilePic = null;
	public static void beginCrop(Fragment fragment, Uri sourceUri) {
		Logger.logDebug(5, TAG, "sourceImageUri:"+sourceUri);
		// Output always goes to the same cache file, so each crop overwrites the last one.
		Uri destination = Uri.fromFile(new File(fragment.getActivity().getCacheDir(), "cropped"));
		// Starting with the fragment routes the result to its onActivityResult under
		// Crop.REQUEST_CROP.
		Crop.of(sourceUri, destination).asSquare().start(fragment.getActivity(), fragment);
	}
	/**
	 * Uses the bounds-only decode in options; returns a power-free divisor of at least 1, e.g.
	 * 3000x4000 against 612x816 gives round(4000/816)=5 and round(3000/612)=5, so 5.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			// Calculate ratios of height and width to requested height and width
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			// Choose the smallest ratio as inSampleSize value, this will guarantee a final image
			// with both dimensions larger than or equal to the requested height and width.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}

		// This offers some additional logic in case the image has a strange
		// aspect ratio. For example, a panorama may have a much larger
		// width than height. In these cases the total pixels might still
		// end up being too large to fit into memory. So we should be more
		// aggressive with sample down the image (=larger inSampleSize)

		final float totalPixels = width * height;

		// Anything more than 2x the requested pixels we'll sample down further
		final float totalReqPixelsCap = reqWidth * reqHeight * 2;

		// Continuing the example, 12,000,000/25 = 480,000 is under the cap 612*816*2 = 998,784, so
		// 5 stands.
		while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
			inSampleSize++;
		}

		return inSampleSize;
	}
	/**
	 * Returns the path of cache/resized, or null if a step before that path is set throws; errors,
	 * including out-of-memory, are only logged.
	 */
	public static String compressImage(Context context,String imagePath) {

	   	String filename = null;
	   	try {

			// First decode with inJustDecodeBounds=true to check dimensions
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);
			
			float maxHeight = 816.0f;
			float maxWidth = 612.0f;
			float imgRatio = (float) options.outWidth / options.outHeight;
			float maxRatio = maxWidth / maxHeight;
			int destHeight = 0;
			int destWidth = 0;

			int originalHeight = options.outHeight;
			int originalWidth = options.outWidth;

			// Fits the image inside 612x816 keeping its aspect ratio: a 1000x2000 image has ratio
			// 0.5 < 0.75, so it is scaled by 816/2000 to 408x816; images already within bounds
			// keep their size.
			if (originalHeight > maxHeight || originalWidth > maxWidth) {
				if (imgRatio < maxRatio) {
					imgRatio = maxHeight / originalHeight;
					destWidth = (int) (imgRatio * originalWidth);
					destHeight = (int) maxHeight;
				} else if (imgRatio > maxRatio) {
					imgRatio = maxWidth / originalWidth;
					destHeight = (int) (imgRatio * originalHeight);
					destWidth = (int) maxWidth;
				} else {
					destHeight = (int) maxHeight;
					destWidth = (int) maxWidth;
				}
			}else{
				destHeight = originalHeight;
				destWidth = originalWidth;
			}
			// The same example gives round(2000/816)=2 for both sides and 2,000,000/4 under the
			// cap 665,856, so the file is decoded at half size.
			options.inSampleSize = calculateInSampleSize(options, destWidth, destHeight);
			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
			options.inTempStorage = new byte[16 * 1024];

			Bitmap bmp = BitmapFactory.decodeFile(imagePath, options);

			// With inJustDecodeBounds false, outWidth and outHeight now hold the decoded size, so
			// ratioX and ratioY scale the roughly 500x1000 decode onto the 408x816 target, about
			// 0.816 each.
			Bitmap scaledBitmap = Bitmap.createBitmap(destWidth, destHeight,Bitmap.Config.ARGB_8888);

			float ratioX = destWidth / (float) options.outWidth;
			float ratioY = destHeight / (float) options.outHeight;
			float middleX = destWidth / 2.0f;
			float middleY = destHeight / 2.0f;

			Matrix scaleMatrix = new Matrix();
			scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

			Canvas canvas = new Canvas(scaledBitmap);
			canvas.setMatrix(scaleMatrix);
			// The bitmap is drawn centred on the middle point, and the scale is applied about that
			// same point, so the result fills the destination canvas.
			canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2,middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

			// check the rotation of the image and display it properly
			ExifInterface exif;
			exif = new ExifInterface(imagePath);

			// Standard EXIF orientation values 6, 3 and 8 mean rotate 90, 180 and 270 degrees; any
			// other value leaves the identity matrix.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
			Logger.logDebug(5, TAG, "Exif: " + orientation);
			Matrix matrix = new Matrix();
			if (orientation == 6) {
				matrix.postRotate(90);
				Logger.logDebug(5, TAG, "Exif: " + orientation);
			}
			else if (orientation == 3) {
				matrix.postRotate(180);
				Logger.logDebug(5, TAG, "Exif: " + orientation);
			}
			else if (orientation == 8) {
				matrix.postRotate(270);
				Logger.logDebug(5, TAG, "Exif: " + orientation);
			}
			// Rotating swaps width and height for 90 and 270, so an 408x816 result becomes
			// 816x408.
			scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix,true);
			filename = new File(context.getCacheDir(), "resized").getPath();
			FileOutputStream out = new FileOutputStream(filename);
			try {
				// JPEG at quality 80; the stream is closed even if compress throws.
				scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			} finally {
				out.close();
			}
	
		} catch (OutOfMemoryError e) {
			Logger.logError(4,TAG, e.getMessage());
	
		}catch(IOException e){
			Logger.logStackTrace(4, TAG, e);
		}catch(Exception e){
			Logger.logStackTrace(4, TAG, e);
		}
	
	   	return filename;
	}
	/**
	 * Always the same files/images/captured_image.jpg path, so the camera intent, onActivityResult
	 * and handleCrop all refer to one file; mkdir's result is ignored and the file itself is not
	 * created.
	 */
	public static File createTempFile(Context context) {
		File directory = context.getFilesDir();
		
		/* Create a directory called images */
		File imagesDirectory = new File(directory, "images");
		imagesDirectory.mkdir();
		
		/* Create a file called captured_image.jpg inside this directory */
		File file = new File(imagesDirectory, "captured_image.jpg");
		
		return file;
	}
	public static void deleteImage(final Context appContext) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("tnumber",AppSharedPreferences.getUserId(appContext));
			ProgressDialog progressDialog = HTTPPostTask.createProgressBarDefault(appContext);
			// The local profile.jpg is removed only later, in DeleteImageCallBack, after the
			// server answers "success".
			HTTPPostTask.executeTask(appContext, new DeleteImageCallBack(appContext), progressDialog, jsonObject,APIConstants.API_DELETE_IMAGE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static boolean deleteProfileImage(Context context){
		boolean deleteStatus = false;
		ContextWrapper cw = new ContextWrapper(context);
	    // Same files-dir profile.jpg that initProfilePic and isProfilePicExist read.
	    File file = new File(cw.getFilesDir(), "profile.jpg");
	    deleteStatus = file.delete();
	    return deleteStatus;
	}
	
	public static void downloadImage(Context context) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("tnumber",AppSharedPreferences.getUserId(context));
			jsonObject.put("authKey",AppSharedPreferences.getAuthenticationTocken(context));
			String destPath = new File(context.getCacheDir(), "tempfile").getPath();
			// The download lands in cache/tempfile; DownloadCallBacK copies it into profile.jpg.
			DownloadImageTask.executeTask(context, new DownloadCallBacK(context), destPath, jsonObject, APIConstants.API_DOWNLOAD_IMAGE);
		} catch (JSONException e) {
			Logger.logStackTrace(5, TAG, e);
		}
	}
	
	
	public static long getFileSize(String filename) {
		// Integer division, so 1500 bytes reports 1; a missing file has length 0.
		return new File(filename).length()/1024; // Returns file size in KB.
	}
	
	public static Bitmap getProfilePick(Context context) {
		if(bitmapProfilePic==null){
			initProfilePic(context);
		}
		return bitmapProfilePic;
	}
	private static String getRealPathFromUri(Context context,Uri contentUri) {
		String[] proj = {MediaStore.Images.Media.DATA};
		Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
		// Reads only the first row of the DATA column for the given URI.
		cursor.moveToFirst();
		int column_index = cursor.getColumnIndex(proj[0]);
		String result = cursor.getString(column_index);
		cursor.close();
		return result;
	}
	public static void handleCrop(Context context,Intent result) {
		String filePath = null;
		// Crop.getOutput gives the destination URI set in beginCrop, i.e. the cache/cropped file.
		File file = new File(Crop.getOutput(result).getPath());
		filePath = file.getPath();
		Logger.logDebug(5, TAG, "filePath: " + filePath);
		try {
			// Size logging is wrapped separately so a failure there does not stop compression or
			// upload.
			long size = getFileSize(filePath);
			Logger.logDebug(5, TAG, "File size after crop: " + size + " KB");
		} catch (Exception e) {
			Logger.logStackTrace(5, TAG, e);
		}
		String resizedPath = compressImage(context,filePath);
		try {
			long size2 = getFileSize(resizedPath);
			Logger.logDebug(5, TAG, "File size after resize: " + size2 + " KB");
		} catch (Exception e) {
			Logger.logStackTrace(5, TAG, e);
		}
		File fileTemp = ProfileUtils.createTempFile(context);
		if (fileTemp.exists()) {
			// The camera capture is no longer needed once the cropped copy exists; gallery picks
			// have no such file, so nothing is deleted then.
			fileTemp.delete();
		}
		// Profile.jpg is not replaced here; that happens only in UploadImageCallBack on a
		// successful reply.
		uploadImage(context, resizedPath);
	}
	private static void initProfilePic(Context context) {
		Logger.logDebug(5, TAG, "initProfilePic");
		File file = new File(context.getFilesDir(), "profile.jpg");
		if(file.exists()){
			try {
				FileInputStream in = new FileInputStream(file);
				try {
					// decodeStream can return null for unreadable data, which leaves the cache
					// empty as if no picture existed.
					bitmapProfilePic = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				bitmapProfilePic = null;
				Logger.logStackTrace(5, TAG, e);
			}
		}else{
			bitmapProfilePic = null;
		}
	}
	public static void insertMobileOperatorList(Context context,String opeartor[]) {
		int listCount = opeartor.length;
		// One provider insert per name; an empty array inserts nothing.
		for(int i=0;i<listCount;i++){
			String operatorName = opeartor[i];
			ContentValues values = new ContentValues();
			values.put("operatorName", operatorName);
			Logger.logDebug(5,TAG, "operatorName:"+operatorName);
			Uri uri = context.getContentResolver().insert(TableMobileOperator.CONTENT_URI, values);
	        Logger.logDebug(5,TAG, "insert uri : "+ uri );
		}
	}
	public static boolean isProfilePicExist(Context context){
		File file = new File(context.getFilesDir(), "profile.jpg");
		if(file.exists()){
			return true;
		}else{
			return false;
		}
	}
	public static boolean isValidEmailAddress(String email) {
		// Accepts a local part of common symbols and a domain of dotted labels ending in at least
		// two letters, or a bracketed dotted quad of one to three digits per group.
		String ePattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
		java.util.regex.Pattern p = java.util.regex.Pattern.compile(ePattern);
		java.util.regex.Matcher m = p.matcher(email);
		return m.matches();
	}
	public static void onRequestPermissionsResult(final Fragment fragment, int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		// requestCode is not checked; each granted CAMERA entry opens the camera, and other
		// permissions are ignored.
		for(int i=0;i<permissions.length;i++){
			if(grantResults[i]==PackageManager.PERMISSION_GRANTED){
				String permissionRequired = permissions[i];
				switch(permissionRequired){
					case Manifest.permission.CAMERA:{
						openCamera(fragment);
						break;
					}
				}
				
			}
		}
	}
	
	private static void openCamera(Fragment fragment) {
		Activity activity = fragment.getActivity();
		Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		File file = ProfileUtils.createTempFile(activity);
		String authority = AppUtils.getMainPackageName(activity);
		// The capture file is shared through FileProvider with the authority returned by
		// AppUtils.getMainPackageName.
		Uri contentUri = FileProvider.getUriForFile(activity, authority, file);
		Logger.logDebug(4,TAG,"contentUri:"+contentUri);
		List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
		
		// Grants read and write on the URI to every activity that can handle the capture intent,
		// so whichever camera app the user picks can write the file.
		for (ResolveInfo resolveInfo : resInfoList) {
		        String packageName = resolveInfo.activityInfo.packageName;
		        Logger.logDebug(4,TAG,"packageName:"+packageName);
		        activity.grantUriPermission(packageName, contentUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		cameraIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,contentUri);
		// 5: camera capture request code
		fragment.startActivityForResult(cameraIntent,MainActivity.REQUEST_OPEN_CAMERA);
	}
	/**
	 * Overwrites the private profile.jpg with a byte-for-byte copy of path in 1 KB chunks; read
	 * returns -1 at end of stream, which ends the loop.
	 */
	public static void saveProfilePick(Context context, String path) {
		try {
			FileInputStream fin = new FileInputStream(path);
			FileOutputStream fout = context.openFileOutput("profile.jpg", Context.MODE_PRIVATE);
			byte[] b = new byte[1024];
			int noOfBytes = 0;
		    while ((noOfBytes = fin.read(b)) > 0) {
		    	fout.write(b, 0, noOfBytes);
		    }
		    fin.close();
		    fout.close();
		    Logger.logDebug(5, TAG, "file write complete");
		} catch (FileNotFoundException e) {
			Logger.logStackTrace(5, TAG, e);
		} catch (IOException e) {
			Logger.logStackTrace(5, TAG, e);
		}
	}
	
	public static void showProfileImageDialog(final Fragment fragment) {
		final Activity activity = fragment.getActivity();
		final Dialog dialog = new Dialog(activity,R.style.DialogSlideAnim);
		dialog.setContentView(R.layout.dialog_profile_picture);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		LinearLayout cameraOption = (LinearLayout) dialog.findViewById(R.id.pickFromCamera);
		LinearLayout galleryOption = (LinearLayout) dialog.findViewById(R.id.pickFromGallery);
		LinearLayout deleteOption = (LinearLayout) dialog.findViewById(R.id.deletePhoto);
		dialog.setCancelable(true);
		// getProfilePick may load from disk here; with no picture, the delete choice is hidden.
		if(getProfilePick(activity)==null){
			deleteOption.setVisibility(View.GONE);
		}else{
			deleteOption.setVisibility(View.VISIBLE);
		}
		cameraOption.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PermissionClass permission = new PermissionClass(fragment, Manifest.permission.CAMERA);
				// When permission is already held, the camera opens at once; otherwise it opens
				// only from onRequestPermissionsResult if a CAMERA grant arrives there.
				if(permission.requestPermission()){ 
					openCamera(fragment);
				}
				dialog.dismiss();
			}
		});

		galleryOption.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// 2: gallery pick request code
				fragment.startActivityForResult(photoPickerIntent, MainActivity.REQUEST_LOAD_IMAGE);
				dialog.dismiss();
			}
		});

		deleteOption.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
	    		// Passes the activity as context; the callback uses it for dialogs and broadcasts.
	    		ProfileUtils.deleteImage(activity);
				dialog.dismiss();
			}
		});


		dialog.show();
	}

	public static void uploadImage(Context context, String path) {
		Logger.logDebug(5, TAG, "Upload Image Path:" + path);
		HashMap<String, String> jsonObject = new HashMap<>();
		jsonObject.put("tnumber", AppSharedPreferences.getUserId(context));
		jsonObject.put("authKey", AppSharedPreferences.getAuthenticationTocken(context));
		// The image is sent under the form field "file" together with the user id and auth key
		// fields.
		UploadImageTask.executeTask(context, path, APIConstants.API_UPLOAD_IMAGE, jsonObject, "file", new UploadImageCallBack(context), context.getString(R.string.progress_dialog_message));
	}
	
	private static class UploadImageCallBack implements UploadImageTask.UploadImageCallback {
		Context appContext = null;

		public UploadImageCallBack(Context context) {
			appContext = context;
		}

		@Override
		public void onPostExecute(String result, String path) {
			Logger.logDebug(5, TAG, "UploadImageCallBack:" + result);
			if (result != null && result.equalsIgnoreCase("success")) {
				// Decoding first checks that the upload file is a readable image before it
				// replaces profile.jpg; the cache is reloaded and broadcasts sent either way.
				Bitmap myBitmap = BitmapFactory.decodeFile(path);
				if (myBitmap != null) {
					ProfileUtils.saveProfilePick(appContext, path);
				}
				ProfileUtils.initProfilePic(appContext);
				Intent i = new Intent(MyProfile.ACTION_UPDATE_IMAGE);
				appContext.sendBroadcast(i);
				Intent i2 = new Intent("com.renvenor.app.PROFILEIMAGE");
				appContext.sendBroadcast(i2);
			} else {
				AppUtils.myDialog(appContext, appContext.getString(R.string.title_server_error), appContext.getString(R.string.server_error));
			}

		}
	}
	
	public static class DeleteImageCallBack implements HTTPPostTask.HttpPostCallback{
		Context appContext = null;
		public DeleteImageCallBack(Context context){
			appContext = context;
		}
		@Override
		public void onPostExecute(boolean isserverError, String result) {
        	Logger.logDebug(5, "ProfileUtils", "result:"+result);
        	// Connectivity failures get their own dialog; every other non-"success" reply,
        	// including null and "fail", shows the server-error dialog.
        	if(isserverError){
				AppUtils.myDialog(appContext, appContext.getString(R.string.title_connectivity_issue), appContext.getString(R.string.connection_error_message));
			}else{
	        	if(result!=null && result.equalsIgnoreCase("success")){
	        		// A failed local delete is reported as a server error, and no broadcast is
	        		// sent, so views keep the old picture.
	        		boolean delete = ProfileUtils.deleteProfileImage(appContext);
	        		if(delete){
	        			ProfileUtils.initProfilePic(appContext);
	    				Intent i = new Intent(MyProfile.ACTION_UPDATE_IMAGE);  
	    				appContext.sendBroadcast(i);
	    				Intent i2 = new Intent("com.renvenor.app.PROFILEIMAGE");  
	    				appContext.sendBroadcast(i2);
	    			} else {
	    				AppUtils.myDialog(appContext, appContext.getString(R.string.title_server_error), appContext.getString(R.string.server_error));
	    			}
	        	}else if(result!=null && result.equalsIgnoreCase("fail")){
	        		AppUtils.myDialog(appContext, appContext.getString(R.string.title_server_error), appContext.getString(R.string.server_error));
	        	}else{
	        		AppUtils.myDialog(appContext, appContext.getString(R.string.title_server_error), appContext.getString(R.string.server_error));
	        	}
			}
        	
		}
		
	}
	private static class DownloadCallBacK implements DownloadImageTask.DownloadImageCallback{
		Context appContext;
		public DownloadCallBacK(Context context){
			appContext = context;
		}
		@Override
		public void onPostExecute(String path) {
			// A null or empty path means the download produced nothing, and the current picture
			// and cache are left unchanged.
			if (path!=null && !path.equalsIgnoreCase("")) {
				ProfileUtils.saveProfilePick(appContext, path);
				ProfileUtils.initProfilePic(appContext);
				Intent i = new Intent(MyProfile.ACTION_UPDATE_IMAGE);  
				appContext.sendBroadcast(i);
				Intent i2 = new Intent("com.renvenor.app.PROFILEIMAGE");  
				appContext.sendBroadcast(i2);
			}
			
		}
		
	}
	
}
