/*
 * Runs the support chat screen. A CursorLoader reads chat rows from TableChat in time order into
 * ChatListCursorAdapter. Typed text goes to SupportUtils for sending and is inserted locally.
 * Images from the camera or gallery are gated by permissions, compressed, uploaded through
 * UploadImageTask, then copied into the app directory and inserted as a chat row. Shared fields
 * tie the callbacks together: selectedRows drives multi-select deletion and the menu choice,
 * pressed and hidden track the circular attach panel, scrollToLatest makes the next load jump to
 * the bottom, and isOpenCamera picks the picker to resume after a storage-permission result.
 */
package com.renvenor.app.support;

import android.Manifest;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.DialogYesNo;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.Utility.PermissionClass;
import com.renvenor.app.analyticsevents.AnalyticsEvent;
import com.renvenor.app.database.tables.TableChat;
import com.renvenor.app.myprofile.ProfileUtils;
import com.renvenor.app.myprofile.UploadImageTask;
import com.renvenor.app.webtask.APIConstants;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One class serves as loader callback, text watcher, click listener and adapter item listener, so
 * every UI event lands in the methods below.
 */
public class SupportActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>,
		TextWatcher, View.OnClickListener, ChatListCursorAdapter.OnItemClickListener, ChatListCursorAdapter.OnItemLongClickListener {
	private String TAG = "SupportActivity";
	/**
	 * Passed as the conversation id to createSendingMessage, sendMessage and every ChatModel built
	 * here.
	 */
	public static final String SUPPORT_PEAR_ID = "10000000";
	/**
	 * Id of the one loader this screen starts in init.
	 */
	private int LOADER_ID = 1;
	private RecyclerView recyclerView;
	private ChatListCursorAdapter adapter;
	private LinearLayoutManager mLinearLayoutManager;
	private EditText editTextMessage;
	private Button sendMessage;
	private ImageView uploadImage;
	/**
	 * True only between onResume and onPause; static and public so code outside this class can
	 * read whether the chat is in the foreground.
	 */
	public static boolean IS_SEEN = false;
	private View coverView;
	private LinearLayout attachFromCamera, attachFromGallery;
	/**
	 * Replaced with a new instance on each attach or upload click, so it holds only the most
	 * recent request.
	 */
	public PermissionClass permissionClass = null;
	LinearLayout revealLayout;
	SupportAnimator revealAnimator;
	/**
	 * hidden is true while the reveal panel is invisible; pressed is true from the start of
	 * opening until the close animation ends.
	 */
	boolean hidden = true;
	boolean pressed = false;
	/**
	 * Maps chat row id to the row view that was highlighted, so unselectRows can reset each
	 * background; a non-empty map means selection mode.
	 */
	HashMap<Long, View> selectedRows = new HashMap<>();
	/**
	 * Starts true so the first non-empty load scrolls to the newest row; set again whenever a
	 * message is inserted.
	 */
	boolean scrollToLatest = true;
	/**
	 * Records whether the camera or the gallery should open once a storage-permission result
	 * arrives.
	 */
	private boolean isOpenCamera = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_support);

		Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setElevation(0);

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SupportActivity.this.onBackPressed();
			}
		});

		// init must run first because the filter is attached to editTextMessage, which init looks
		// up.
		init();
		setEmojiFilter();
	}

	public void init() {
		revealLayout = (LinearLayout) findViewById(R.id.reveal_items);
		attachFromCamera = (LinearLayout) findViewById(R.id.attachFromCamera);
		attachFromGallery = (LinearLayout) findViewById(R.id.attachFromGallery);
		// Starts invisible to match hidden = true.
		revealLayout.setVisibility(View.INVISIBLE);
		coverView = findViewById(R.id.coverView);
		coverView.setOnClickListener(this);
		editTextMessage = (EditText) findViewById(R.id.enterMessage);
		editTextMessage.addTextChangedListener(this);
		sendMessage = (Button) findViewById(R.id.sendMesage);
		sendMessage.setOnClickListener(this);
		// Send starts disabled at half alpha; onTextChanged enables it only for non-blank text.
		sendMessage.getBackground().setAlpha(128);
		sendMessage.setEnabled(false);
		uploadImage = (ImageView) findViewById(R.id.uploadImage);
		uploadImage.setOnClickListener(this);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		mLinearLayoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(mLinearLayoutManager);
		attachFromCamera.setOnClickListener(this);
		attachFromGallery.setOnClickListener(this);
		// The adapter starts with no cursor; onLoadFinished swaps in the loaded data.
		adapter = new ChatListCursorAdapter(this, null);
		recyclerView.setAdapter(adapter);
		getLoaderManager().initLoader(LOADER_ID, null, this);
	}


	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Blank input such as "   " trims to length 0, so send stays disabled and dimmed.
		if (s.toString().trim().length() == 0) {
			sendMessage.setEnabled(false);
			sendMessage.getBackground().setAlpha(128);
		} else {
			sendMessage.setEnabled(true);
			sendMessage.getBackground().setAlpha(255);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.sendMesage:
				String message = editTextMessage.getText().toString().trim();

				if (AppUtils.isInternetAvailable(this)) {
					try {
						// Any StringIndexOutOfBoundsException from building, sending or inserting
						// shows the invalid-message toast; any other exception is only logged.
						ChatModel model = SupportUtils.createSendingMessage(this, SUPPORT_PEAR_ID, message);
						SupportUtils.sendMessage(this, SUPPORT_PEAR_ID, message);
						scrollToLatest = true;
						SupportUtils.insertMessage(this, model);
						// Clearing the field fires onTextChanged, which disables send again.
						editTextMessage.setText("");
					} catch (StringIndexOutOfBoundsException e) {
						AppUtils.myToast(this, getString(R.string.invalid_message));
					} catch (Exception e) {
						Logger.logStackTrace(4, TAG, e);
					}
					// This analytics event is recorded whenever a connection is available,
					// whatever the try block did.
					Map<String, String> eventMap = new HashMap<>();
					eventMap.put("Action", "Message Sent");
					AnalyticsEvent.addEvent("Support Chat", eventMap);
				} else {
					AppUtils.myDialog(this,getString(R.string.title_connectivity_issue)
							, getString(R.string.internet_not_available));
				}

				// Rebuilds the menu so it can switch from the attach-only menu once the chat count
				// is above zero.
				invalidateOptionsMenu();
				break;
			case R.id.uploadImage:
				permissionClass = new PermissionClass(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission
						.CAMERA);
				// If requestPermission returns true the camera opens at once; otherwise
				// isOpenCamera makes a later storage-permission grant open the camera.
				if (permissionClass.requestPermission()) {
					openCamera();
				}
				else {
					isOpenCamera = true;
				}
				break;
			case R.id.coverView:
				// A tap on the cover outside the panel closes the reveal panel.
				toggleRevealView();
				break;
			case R.id.attachFromCamera:
				permissionClass = new PermissionClass(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission
						.CAMERA);
				if (permissionClass.requestPermission()) {
					openCamera();
				}
				else {
					isOpenCamera = true;
				}

				// Toggles the reveal panel after the choice is made, whether or not the permission
				// was already held.
				toggleRevealView();
				break;
			case R.id.attachFromGallery:
				permissionClass = new PermissionClass(this, Manifest.permission
						.WRITE_EXTERNAL_STORAGE);
				if (permissionClass.requestPermission()) {
					openGallary();
				} else {
					// false makes a later storage-permission grant open the gallery instead of the
					// camera.
					isOpenCamera = false;
				}
				toggleRevealView();
				break;
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Ascending time order puts the newest message last, which is why onLoadFinished scrolls
		// to count - 1.
		return new CursorLoader(this, TableChat.CONTENT_URI, null, null, null, "time asc");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Scrolls once per set of the flag, e.g. 12 rows scroll to position 11; an empty or null
		// cursor leaves the flag set so the first non-empty load still scrolls.
		if (scrollToLatest) {
			if (data != null && data.getCount() != 0) {
				mLinearLayoutManager.scrollToPosition(data.getCount() - 1);
				scrollToLatest = false;
			}
		}
		adapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference to the cursor the loader is releasing.
		adapter.swapCursor(null);
	}

	public void setEmojiFilter() {
		InputFilter emojiFilter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// Returning "" drops the whole inserted chunk if any char is a surrogate (code
				// points above U+FFFF, which covers most emoji); returning null keeps the input
				// unchanged.
				for (int index = start; index < end; index++) {
					int type = Character.getType(source.charAt(index));

					if (type == Character.SURROGATE) {
						return "";
					}
				}
				return null;
			}
		};
		// setFilters replaces the field's filter array, so this emoji filter is the only one left
		// on it.
		editTextMessage.setFilters(new InputFilter[] { emojiFilter });
	}

	private void openCamera() {
		Logger.logDebug(Log.INFO, TAG, "opening camera");
		try {
			Intent capture = new Intent("android.media.action.IMAGE_CAPTURE");
			// onActivityResult calls createTempFile again and reads whatever file exists there, so
			// the two calls are expected to give the same file.
			File createdFile = ProfileUtils.createTempFile(this);
			// The FileProvider authority used here is the value of AppUtils.getMainPackageName.
			Uri contentUri = FileProvider.getUriForFile(this, AppUtils.getMainPackageName(this), createdFile);
			Logger.logDebug(Log.INFO, TAG, "contentUri:" + contentUri);
			// Each activity that can handle the capture intent gets read and write access to the
			// content URI, since the camera app writes its photo through it.
			List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(capture, PackageManager.MATCH_DEFAULT_ONLY);
			for (ResolveInfo resolveInfo : resInfoList) {
				String packageName = resolveInfo.activityInfo.packageName;
				Logger.logDebug(Log.INFO, TAG, "packageName:" + packageName);
				grantUriPermission(packageName, contentUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			capture.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			capture.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
			// Any failure, such as the temp file or the URI not being created, is only logged and
			// no camera opens.
			startActivityForResult(capture, MainActivity.REQUEST_OPEN_CAMERA);
		} catch (Exception e) {
			Logger.logStackTrace(5, TAG, e);
		}
	}

	private void openGallary() {
		Logger.logDebug(Log.INFO, TAG, "opening gallery");
		// ACTION_PICK over external images; the chosen image comes back as data.getData() in
		// onActivityResult.
		Intent getPictureIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(getPictureIntent, MainActivity.REQUEST_LOAD_IMAGE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Logger.logDebug(Log.INFO, TAG, "onRequestPermissionsResult");
		switch (requestCode) {
			case PermissionClass.PERMISSIONS_REQUEST_CAMERA: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					openCamera();
				}
			}
			break;
			case PermissionClass.PERMISSIONS_REQUEST_MULTIPLE: {
				// An empty result, as on cancel, starts as not permitted, and any single denial
				// clears the flag; e.g. storage granted but camera denied means no camera.
				boolean isPermitted = grantResults.length > 0;
				for (int i = 0; i < permissions.length; i++) {
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
						isPermitted = false;
						break;
					}
				}

				if (isPermitted) {
					openCamera();
				}
			}
			break;
			case PermissionClass.PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// isOpenCamera, set when the request was made, decides which picker the
					// storage grant resumes.
					if (isOpenCamera) {
						openCamera();
					}
					else {
						openGallary();
					}
				}
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.logDebug(5, TAG, "requestCode : " + requestCode + " resultCode : " + resultCode + " data : " + data);

		// Cancelled or failed picker results are ignored.
		if (resultCode == RESULT_OK) {
			Logger.logDebug(5, TAG, "result code Ok");
			String filePath = null;
			if (requestCode == MainActivity.REQUEST_OPEN_CAMERA) {
				// Reads the photo the camera wrote to the temp file, compresses it to a new path,
				// then deletes the uncompressed original.
				File file = ProfileUtils.createTempFile(this);
				if (file.exists()) {
					filePath = ProfileUtils.compressImage(this, file.getPath());
					file.delete();
				}
			} else if (requestCode == MainActivity.REQUEST_LOAD_IMAGE) {
				Uri uri = data.getData();
				Logger.logDebug(5, TAG, "gallery image uri:" + uri);
				// The gallery URI is resolved to a file path before compression.
				filePath = ProfileUtils.compressImage(this, SupportUtils.getRealPathFromURI(this, uri));
			}
			Logger.logDebug(5, TAG, "file Path:" + filePath);
			// A null path, e.g. when the camera file was never written, makes uploadImage do
			// nothing.
			uploadImage(filePath);
		}
	}


	public void uploadImage(String filePath) {
		Logger.logDebug(5, TAG, "Upload Image Path:" + filePath);
		if (filePath != null) {
			HashMap<String, String> hashMap = new HashMap<>();
			// The same timestamp is sent to the server and passed to the callback, so the local
			// copy's file name and the message time match the upload.
			long timestamp = System.currentTimeMillis();
			hashMap.put("tnumber", AppSharedPreferences.getUserId(this));
			hashMap.put("gmtTimestamp", String.valueOf(timestamp));
			hashMap.put("authKey", AppSharedPreferences.getAuthenticationTocken(this));
			String url = APIConstants.API_UPLOAD_CHAT_IMAGE;
			// "file" is the form-field name the image is sent under; the other fields are user id,
			// timestamp and auth key.
			UploadImageTask.executeTask(this, filePath, url, hashMap, "file", new UploadImageCallBack(timestamp), getString(R.string
					.progress_uploading_image));
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		IS_SEEN = true;
		// Every return to the screen marks the chat as seen and clears its notifications.
		SupportUtils.updateChatSeenStatus(this, "1");
		SupportUtils.clearNotifications(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		IS_SEEN = false;
	}

	@Override
	public void onBackPressed() {
		// Back first closes the attach panel, then clears any selection, and only then leaves the
		// screen.
		if (pressed) {
			toggleRevealView();
		} else if (selectedRows.size() > 0) {
			unselectRows();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();

		// Sets the first menu shown; onPrepareOptionsMenu then clears and re-inflates it each time
		// it runs.
		if (SupportUtils.getChatCount(this) > 0) {
			inflater.inflate(R.menu.menu_support, menu);
		} else {
			inflater.inflate(R.menu.menu_support_attach, menu);
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		// No selection and no chats gives the attach menu; a selection with chats gives the clear
		// menu; chats without a selection give the support menu; a selection with zero chats
		// leaves the menu empty.
		if (selectedRows.size() == 0 && SupportUtils.getChatCount(this) == 0) {
			inflater.inflate(R.menu.menu_support_attach, menu);
		} else if (selectedRows.size() != 0 && SupportUtils.getChatCount(this) > 0) {
			inflater.inflate(R.menu.menu_history_clear, menu);
		} else if (SupportUtils.getChatCount(this) > 0) {
			inflater.inflate(R.menu.menu_support, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_attach:
				toggleRevealView();
				break;
			case R.id.action_clear_all:
				clearAll();
				break;
			case R.id.action_delete_all:
				delete();
				break;
		}
		// Returning the super result lets the base class handle items not matched here, such as
		// home.
		return super.onOptionsItemSelected(item);
	}

	private void clearAll() {
		Logger.logDebug(4, TAG, "action_clear_all");
		final DialogYesNo clearDialog = new DialogYesNo(this, getString(R.string.clear_chat) + "?", getString(R.string.msg_clear_all_chat), getString(R.string.txt_clear), getString(R.string.cancel));
		clearDialog.setYesClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After clearing, the menu is rebuilt so it falls back to the attach-only version.
				SupportUtils.clearAllChat(SupportActivity.this);
				invalidateOptionsMenu();
				clearDialog.dismiss();
			}
		});
		clearDialog.setNoClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearDialog.dismiss();
			}
		});
		clearDialog.show();
	}

	private void delete() {
		Logger.logDebug(4, TAG, "action_delete_selected");
		// The count and the singular or plural word fill the dialog text, e.g. 1 gives "message"
		// and 3 gives "messages".
		final DialogYesNo deleteDialog = new DialogYesNo(this, getString(R.string.delete_chat) + "?", String.format(getString(R.string.msg_delete_chat),
				selectedRows.size(), selectedRows.size() == 1 ? getString(R.string.txt_message) : getString(R.string.txt_messages)), getString(R
				.string.txt_delete), getString(R.string.cancel));
		deleteDialog.setYesClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Builds one "?" per selected id plus the matching string arguments, e.g. ids 4
				// and 9 give "_id in (?,?)" with {"4","9"}; both come from the same key loop, so
				// indexes stay paired.
				String[] idList = new String[selectedRows.size()];
				StringBuilder inList = new StringBuilder(selectedRows.size() * 2);
				int i = 0;
				for (Long id : selectedRows.keySet()) {
					Logger.logDebug(4, TAG, i + " id:" + id);
					idList[i] = id + "";
					if (i > 0) {
						inList.append(",");
					}
					inList.append("?");
					i++;
				}
				Logger.logDebug(4, TAG, "inList:" + inList.toString());


				// Rows are queried before the delete because image rows store a local file path in
				// message, and those files must be removed while the rows still exist.
				Cursor cursor = getContentResolver().query(TableChat.CONTENT_URI,
						new String[]{"message", "message_type"},
						"_id in (" + inList.toString() + ")", idList, null);

				if (cursor != null && cursor.getCount() != 0) {
					// image messages also have a local file to remove
					while (cursor.moveToNext()) {
						int messageType = cursor.getInt(cursor.getColumnIndex("message_type"));
						if (messageType == ChatModel.TYPE_IMAGE) {
							String path = cursor.getString(cursor.getColumnIndex("message"));
							Logger.logDebug(4, TAG, "deleteFile:" + path);
							SupportUtils.deleteImage(SupportActivity.this, path);
						}
					}
				}

				if (cursor != null) {
					cursor.close();
				}

				// Uses the same selection and arguments as the query, so exactly the rows whose
				// files were removed are deleted.
				int deleteCount = getContentResolver().delete(TableChat.CONTENT_URI,
						"_id in (" + inList.toString() + ")",
						idList);
				Logger.logDebug(4, TAG, "deleteCount:" + deleteCount);
				// Resets row backgrounds, empties the selection and rebuilds the menu.
				unselectRows();
				Map<String, String> eventMap = new HashMap<String, String>();
				eventMap.put("Action", "Delete");
				AnalyticsEvent.addEvent("Support Chat", eventMap);
				deleteDialog.dismiss();
			}
		});
		deleteDialog.setNoClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
			}
		});
		deleteDialog.show();
	}

	private void toggleRevealView() {
		Logger.logDebug(5, TAG, "mPressed:" + pressed);
		Logger.logDebug(5, TAG, "hidden:" + hidden);
		if (!pressed) {
			pressed = true;
			int cx = (revealLayout.getLeft() + revealLayout.getRight());
			int cy = revealLayout.getTop();
			// The reveal grows from radius 0 to the larger of the panel's width and height over
			// 400 ms.
			int radius = Math.max(revealLayout.getWidth(), revealLayout.getHeight());

			revealAnimator = ViewAnimationUtils.createCircularReveal(revealLayout, cx, cy, 0, radius);
			revealAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
			revealAnimator.setDuration(400);

			// make the view visible and start the animation
			if (hidden) {
				revealLayout.setVisibility(View.VISIBLE);
				revealAnimator.start();
				hidden = false;
			}
			// The cover view is shown to catch taps outside the open panel.
			coverView.setVisibility(View.VISIBLE);
		} else {
			// The close animation starts only when no animation is running; pressed and hidden
			// reset only in onAnimationEnd, so until then each toggle takes this branch.
			if (revealAnimator != null && !revealAnimator.isRunning()) {
				revealAnimator = revealAnimator.reverse();
				revealAnimator.addListener(new SupportAnimator.AnimatorListener() {
					@Override
					public void onAnimationStart() {
					}

					@Override
					public void onAnimationEnd() {
						revealLayout.setVisibility(View.INVISIBLE);
						hidden = true;
						pressed = false;
					}

					@Override
					public void onAnimationCancel() {
					}

					@Override
					public void onAnimationRepeat() {
					}
				});
				revealAnimator.start();
			}

			// The cover is hidden at once, without waiting for the close animation.
			coverView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClicked(View view, long id, ImageView imageView) {
		Logger.logDebug(4, TAG, "click position:" + id);
		// In selection mode a tap adds or removes its row; removing the last row rebuilds the menu
		// to leave the delete menu.
		if (selectedRows.size() > 0) { // one is selected
			if (!selectedRows.containsKey(id)) {
				view.setBackgroundColor(ContextCompat.getColor(this, R.color.row_selected_chat));
				selectedRows.put(id, view);
			} else {
				view.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
				selectedRows.remove(id);
				if (selectedRows.size() == 0) {
					invalidateOptionsMenu();
				}
			}
		} else {

			// Outside selection mode, only calls with a non-null imageView open ImageViewActivity
			// with the row id; on Lollipop and later the image is a shared element named
			// "myImage".
			if (imageView != null) {
				Intent i = new Intent(SupportActivity.this, ImageViewActivity.class);
				i.putExtra("chat_id", id);

				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					ActivityOptionsCompat options = ActivityOptionsCompat.
							makeSceneTransitionAnimation(SupportActivity.this, imageView, "myImage");
					startActivity(i, options.toBundle());
				} else {
					startActivity(i);
				}
			}
		}
	}

	@Override
	public boolean onItemLongClicked(View view, long id) {
		Logger.logDebug(4, TAG, "long click position:" + id);
		// A long click only starts selection; once a row is selected, further long clicks are
		// ignored and taps add rows instead.
		if (selectedRows.size() > 0) { // one row selected
			Logger.logDebug(4, TAG, "already one row selected");
		} else { // this is the first row you selected
			view.setBackgroundColor(ContextCompat.getColor(this, R.color.row_selected_chat));
			selectedRows.put(id, view);
			invalidateOptionsMenu();
		}
		return true;
	}

	/**
	 * Lets callers in the package check whether a row id is in selectedRows.
	 */
	boolean isRowSelected(long id) {
		return selectedRows.containsKey(id);
	}

	private void unselectRows() {
		// Each stored view gets its background reset before the map is cleared.
		for (Long id : selectedRows.keySet()) {
			Logger.logDebug(4, TAG, " id:" + id);
			View view = selectedRows.get(id);
			view.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
		}
		selectedRows.clear();
		invalidateOptionsMenu();
	}

	/**
	 * Carries the upload's timestamp so the success path can name the copy and date the new
	 * message with it.
	 */
	private class UploadImageCallBack implements UploadImageTask.UploadImageCallback {
		long timestamp;

		public UploadImageCallBack(long time) {
			this.timestamp = time;
		}

		@Override
		public void onPostExecute(String status, String path) {
			Logger.logDebug(5, TAG, "UploadChatImageCallBack:" + status);
			// On "success", in any letter case, the uploaded file is copied to the support folder
			// under the app directory as <timestamp>.jpg, and a ChatModel of type 3 is inserted
			// with that path.
			if (status != null && status.equalsIgnoreCase("success")) {
				String directory = AppUtils.createAppDir(SupportActivity.this);
				File dir;
				try {
					dir = new File(directory + "/" + getString(R.string.support));
					// mkdir's return value is ignored, so an existing folder is reused.
					dir.mkdir();
					String fileName = timestamp + ".jpg";
					String fullPath = directory + "/" + getString(R.string.support) + "/" + fileName;
					SupportUtils.copy(path, fullPath);

					ChatModel model = new ChatModel(SUPPORT_PEAR_ID, fullPath, timestamp, 3);
					// Set before the insert so the reload it causes scrolls to the new image.
					scrollToLatest = true;
					SupportUtils.insertMessage(SupportActivity.this, model);

				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				AppUtils.myDialog(SupportActivity.this,getString(R.string.title_server_error),getString(R.string.server_error));
			}
		}
	}
}
