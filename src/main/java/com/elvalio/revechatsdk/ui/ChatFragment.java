/*
 * Shows the chat screen: a cursor loader reads stored chat rows oldest first into a RecyclerView
 * adapter, and a broadcast receiver registered on attach makes that adapter redraw when
 * ACTION_REFRESH_LIST is sent. Typed text goes out through ChatApi, and keystrokes raise start and
 * stop typing notifications using a timestamp shared between the UI thread and short-lived timer
 * threads. An attachment panel, animated open and closed, lets the user pick a document, take a
 * photo or choose a gallery image. Each of those first checks permission, records which action is
 * waiting and resumes from the permission callback; results are size-checked or compressed in
 * onActivityResult and handed to UploadFileTask. The options menu offers clearing history or
 * closing the chat, each behind a confirmation dialog.
 */
package com.elvalio.revechatsdk.ui;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.FileProvider;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.transition.Fade;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elvalio.revechatsdk.R;
import com.elvalio.revechatsdk.Utility.DialogYesNo;
import com.elvalio.revechatsdk.Utility.FileUtils;
import com.elvalio.revechatsdk.Utility.Logger;
import com.elvalio.revechatsdk.Utility.Utils;
import com.elvalio.revechatsdk.chat.ChatSession;
import com.elvalio.revechatsdk.httptask.UploadFileTask;
import com.elvalio.revechatsdk.state.ChatState;
import com.elvalio.revechatsdk.storage.TableChat;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment is its own loader callback, text watcher and click listener, so a single onClick
 * dispatches every button by view id and cursor results arrive directly in onLoadFinished.
 */
public class ChatFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, TextWatcher, View.OnClickListener {

    private static final String TAG = "ChatFragment";
    /**
     * A broadcast with this action may carry CHAT_ID to drop that entry from the adapter's
     * download tracking before the redraw.
     */
    public static final String ACTION_REFRESH_LIST = "refresh_list";
    public static final int REQUEST_PICK_FILE = 1;
    /**
     * Permission request codes; onRequestPermissionsResult ignores them and dispatches on
     * permissionActionType instead.
     */
    public static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1, PERMISSIONS_REQUEST_ACCESS_CAMERA = 2;
    public static final String CHAT_ID = "chat_id";
    public static final int REQUEST_OPEN_CAMERA = 2;
    /**
     * The PERMISSION_FOR_* values are never sent to the system; they are stored in
     * permissionActionType to tell the permission callback which action to resume.
     */
    public static final int REQUEST_LOAD_IMAGE = 3, PERMISSION_FOR_PICK_DOCUMENTS = 1, PERMISSION_FOR_OPEN_CAMERA = 2, PERMISSION_FOR_LOAD_IMAGE = 3, PERMISSION_FOR_AGENT_LOCATION = 4;
    public static final int MEDIA_TYPE_IMAGE = 1;


    /**
     * True while the attachment panel is hidden. On the animated path it becomes true again only
     * when the hide animation ends.
     */
    boolean revealHidden = true;
    /**
     * permissionActionType holds the PERMISSION_FOR_* value of the latest request, and each newer
     * request overwrites it; LOADER_ID names the chat cursor loader in the activity's loader
     * manager.
     */
    private int permissionActionType, LOADER_ID = 1;

    private Button sendMessage;
    private ChatListCursorAdapter adapter;
    private ListUpdateListener listUpdateListener = new ListUpdateListener();

    EditText messageInput;
    private RecyclerView recyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Static, so it is shared by every instance; onCreateView sets it and onLoadFinished clears it
     * after the first scroll, so the list jumps to the newest message once per view creation
     * unless other code sets it again.
     */
    public static boolean scrollListToBottom = true;

    private LinearLayout attachDocument, attachFromCamera, attachFromGallery;
    private View coverView;
    LinearLayout revealItems;
    private LinearLayout sendMessageLayout;
    private LinearLayout startChatLayout;
    private Button startChatButton;

    /**
     * lastTypeTime and isTypingStart are read and written only while holding the fragment's
     * monitor, because timer threads check them off the UI thread.
     */
    private Date lastTypeTime = null;
    private boolean isTypingStart = false;

    /**
     * Only redraws the adapter on ACTION_REFRESH_LIST; the cursor itself is not reloaded here.
     */
    private class ListUpdateListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logDebug(TAG, "refresh list");
            // Zero is the default when the extra is absent, so a broadcast without CHAT_ID just
            // triggers the redraw.
            long chatId = intent.getLongExtra(CHAT_ID, 0);
            if (chatId != 0) {
                adapter.removeDownloadId(chatId);
            }
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * opens camera
     */
    private void openCamera() {
        try {
            //open camera
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The output file is created before launch so the camera writes the full-size photo
            // there, and it is exposed through the FileProvider authority as a content URI rather
            // than a raw path.
            File imageFile = ChatUtils.createTempFile(getContext());
            Uri photoURI = FileProvider.getUriForFile(getActivity(), FileUtils.getFileProviderAuthority(getActivity()), imageFile);
            // Every activity able to handle the capture intent is granted read and write access to
            // the URI, because whichever camera app runs must write into it.
            List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                getActivity().grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(intent, REQUEST_OPEN_CAMERA);
        } catch (Exception ex) {
            // Any failure here, such as file creation or a path outside the provider's configured
            // directories, is only logged, so the tap has no visible effect.
            Logger.logStackTrace(TAG, ex);
        }
    }

    private void openGallery() {
        // The picked image comes back in onActivityResult under REQUEST_LOAD_IMAGE.
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_LOAD_IMAGE);
    }


    /**
     * show file chooser for selecting file from device
     */
    private void showFileChooser() {
        Intent intent = new Intent();
        // A wildcard type plus EXTRA_MIME_TYPES narrows the picker to Word, plain text and PDF
        // where the picker honours that extra; onActivityResult checks the same three types again.
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/msword",
                "text/plain",
                "application/pdf"});
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Choose File to Upload.."), REQUEST_PICK_FILE);
    }

    private void toggleRevealView() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The circle is centred on the midpoint of the panel's top edge with the larger side
            // as radius; for a 600 by 200 panel it grows from 0 to 600, reaching every corner, the
            // farthest being about 360 away.
            int cx = (revealItems.getLeft() + revealItems.getRight()) / 2;
            int cy = revealItems.getTop();
            int radius = Math.max(revealItems.getWidth(), revealItems.getHeight());
            Animator revealAnimator = ViewAnimationUtils.createCircularReveal(revealItems, cx, cy, 0, radius);
            revealAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            revealAnimator.setDuration(400);

            // The shrinking animation is built on every call but started only on the hide branch.
            Animator hideAnimator = ViewAnimationUtils.createCircularReveal(revealItems, cx, cy, radius, 0);

            if (revealHidden) {
                revealItems.setVisibility(View.VISIBLE);
                revealAnimator.start();
                revealHidden = false;
                coverView.setVisibility(View.VISIBLE);

            } else {
                // The panel must stay visible while it shrinks; INVISIBLE and revealHidden = true
                // are applied in the end listener, so revealHidden stays false until the animation
                // finishes.
                revealItems.setVisibility(View.VISIBLE);
                hideAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        revealItems.setVisibility(View.INVISIBLE);
                        revealHidden = true;
                    }
                });
                hideAnimator.start();
                // The cover view is removed at once, not after the animation.
                coverView.setVisibility(View.GONE);
            }
        } else {
            if (revealHidden) {
                revealItems.setVisibility(View.VISIBLE);
                revealHidden = false;
                coverView.setVisibility(View.VISIBLE);
            } else {
                revealItems.setVisibility(View.INVISIBLE);
                revealHidden = true;
                coverView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void afterTextChanged(Editable s) {
        Logger.logInfo(TAG, "afterTextChanged");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        Logger.logInfo(TAG, "beforeTextChanged");
        // Runs before each edit: it stamps the time under the shared lock and sends the start
        // notification only on the first edit since the last stop, so a burst of typing sends one
        // start.
        synchronized (this) {
            lastTypeTime = new Date();//save last typed time
            if (isTypingStart == false) {
                ChatApi.proceedToSendTypingNotification();
                isTypingStart = true;
            }
        }
    }

    /**
     * Swaps the input row for the start-chat row and hides the keyboard, the reverse of the
     * arrangement onCreateView sets up.
     */
    public void hideSendMessageLayout() {
        sendMessageLayout.setVisibility(View.GONE);
        startChatLayout.setVisibility(View.VISIBLE);
        Utils.hideSoftKeyPad(getActivity());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this the options menu callbacks below are not called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_PICK_FILE) {
                if (data == null) {
                    return;
                }

                Uri uri = data.getData();
                Logger.logDebug(TAG, "File Uri : " + uri);

                String mimeType = FileUtils.getMimeType(getActivity(), uri);
                Logger.logDebug(TAG, "mimeType:" + mimeType);

                // Only the three MIME types offered by the picker are accepted; a null type counts
                // as invalid.
                if (mimeType != null && (mimeType.equalsIgnoreCase("application/msword") || mimeType.equalsIgnoreCase("text/plain") || mimeType.equalsIgnoreCase("application/pdf"))) {
                    try {
                        // The cast requires a file-backed stream; any other stream type throws
                        // ClassCastException, which the catch below reports as an invalid file.
                        FileInputStream fileInputStream = (FileInputStream) getActivity().getContentResolver().openInputStream(uri);
                        long fileSize;
                        try {
                            fileSize = fileInputStream.getChannel().size();
                        } finally {
                            fileInputStream.close();
                        }
                        // Integer division by 1048576 bytes per MiB rounds down, so 10485759 bytes
                        // gives 9 and uploads, while 10485760 gives 10 and is refused; the limit
                        // is just under 10 MiB.
                        int fileSizeMb = (int) (fileSize / 1048576);
                        Logger.logDebug(TAG, "File size is " + fileSizeMb + " MB");
                        if (fileSizeMb < 10)
                            UploadFileTask.executeTask(getActivity(), uri, "https://upload.example:8001/", "datafile");
                        else
                            Toast.makeText(getActivity(), R.string.revechatsdk_large_file, Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Logger.logStackTrace(TAG, e);
                        Toast.makeText(getActivity(), getString(R.string.revechatsdk_invalid_file), Toast.LENGTH_LONG).show();
                    }
                } else
                    Toast.makeText(getActivity(), getString(R.string.revechatsdk_invalid_file), Toast.LENGTH_LONG).show();
            }

            if (requestCode == REQUEST_OPEN_CAMERA) {
                // ChatUtils.createTempFile is called again to get the camera output path. If that
                // file exists it is compressed into a new file and the original deleted; otherwise
                // filePath stays null.
                File imgFile = ChatUtils.createTempFile(getActivity());
                String filePath = null;
                if (imgFile.exists()) {
                    //compress image
                    filePath = ChatUtils.compressImage(getActivity(), imgFile.getPath());
                    imgFile.delete();
                }
                Logger.logDebug(TAG, "filePath : " + filePath);
                UploadFileTask.executeTask(getActivity(), filePath, "https://upload.example:8001/", "datafile");
            }

            if (requestCode == REQUEST_LOAD_IMAGE) {
                Uri uri = data.getData();
                Logger.logDebug(TAG, "gallery image uri: " + uri);
                // The gallery URI is resolved to a file path so it can be compressed; the
                // compressed copy, not the original, is uploaded.
                String imgPath = ChatUtils.getRealPathFromURI(getActivity(), uri);
                Logger.logDebug(TAG, "Absolute Image Path: " + imgPath);
                String compressedImagePath = ChatUtils.compressImage(getActivity(), imgPath);
                Logger.logDebug(TAG, "Compressed Image Path: " + compressedImagePath);
                UploadFileTask.executeTask(getActivity(), compressedImagePath, "https://upload.example:8001/", "datafile");
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        IntentFilter intentFilter = new IntentFilter(ACTION_REFRESH_LIST);
        // Paired with unregisterReceiver in onDetach, giving one registration per attach.
        getActivity().registerReceiver(listUpdateListener, intentFilter);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == R.id.sendMessage) {
            if (getActivity() instanceof ReveChatActivity) {
                ReveChatActivity reveChatActivity = (ReveChatActivity) getActivity();

                // Inside ReveChatActivity, missing internet only warns and still sends, while a
                // positive socket failure count warns and stops before anything is sent.
                if (!Utils.isInternetAvailable(getActivity())) {
                    reveChatActivity.displaySnackBar(getString(R.string.revechatsdk_no_internet));
                }

                if (reveChatActivity.socketFailureCounter > 0) {
                    reveChatActivity.displaySnackBar(getString(R.string.revechatsdk_connection_problem));
                    return;
                }
            }

            String message = messageInput.getText().toString().trim();
            Logger.logDebug(TAG, "sending message:" + message);
            // The message is trimmed before sending. Clearing the field afterwards fires the text
            // watcher, which disables the send button again.
            ChatApi.proceedToSendMessage(message, 18);
            messageInput.setText("");
        }
        if (viewId == R.id.coverView) {
            toggleRevealView();
        }
        if (viewId == R.id.attachDocument) {

            // Each attachment option opens its picker at once if permission is already held;
            // otherwise it stores the pending action and requests permission, and the picker opens
            // from onRequestPermissionsResult. The panel is closed either way.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                showFileChooser();
            } else {
                permissionActionType = PERMISSION_FOR_PICK_DOCUMENTS;
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ChatFragment.PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }

            toggleRevealView();
        }
        if (viewId == R.id.attachFromCamera) {
            // The camera path needs both camera and storage permission, and the callback opens the
            // camera only if both are granted.
            if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
                openCamera();
            } else {
                String[] permissionArr = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                permissionActionType = PERMISSION_FOR_OPEN_CAMERA;
                requestPermissions(permissionArr, ChatFragment.PERMISSIONS_REQUEST_ACCESS_CAMERA);
            }
            toggleRevealView();
        }
        if (viewId == R.id.attachFromGallery) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            } else {
                permissionActionType = PERMISSION_FOR_LOAD_IMAGE;
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ChatFragment.PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }
            toggleRevealView();
        }
        if (viewId == R.id.startChat) {
            // Replaces the container with MainFragment, passing fragment_message = 1, without
            // adding to the back stack.
            MainFragment mainFragment = new MainFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_message", 1);
            mainFragment.setArguments(bundle);
            getFragmentManager().beginTransaction().replace(R.id.container, mainFragment).commit();

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // All columns with no filter, oldest first, so the last adapter position is the newest
        // message, which onLoadFinished scrolls to.
        Uri uri = TableChat.getContentUri(getActivity());
        CursorLoader cursorLoader = new CursorLoader(getActivity(), uri, null, null, null,
                "time asc");
        return cursorLoader;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.revechatsdk_fragment_chat, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.revechatsdk_title_chat_window));
        revealItems = (LinearLayout) rootView.findViewById(R.id.reveal_items);
        attachDocument = (LinearLayout) rootView.findViewById(R.id.attachDocument);
        attachFromCamera = (LinearLayout) rootView.findViewById(R.id.attachFromCamera);
        attachFromGallery = (LinearLayout) rootView.findViewById(R.id.attachFromGallery);
        sendMessageLayout = (LinearLayout) rootView.findViewById(R.id.sendLayout);
        startChatLayout = (LinearLayout) rootView.findViewById(R.id.startChatLayout);
        // The start-chat row and the attachment panel both start hidden; revealHidden = true
        // matches the panel's state.
        startChatLayout.setVisibility(View.GONE);

        coverView = rootView.findViewById(R.id.coverView);
        revealItems.setVisibility(View.INVISIBLE);

        attachDocument.setOnClickListener(this);
        attachFromCamera.setOnClickListener(this);
        attachFromGallery.setOnClickListener(this);
        coverView.setOnClickListener(this);

        //initialize adapter
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLinearLayoutManager);
        messageInput = (EditText) rootView.findViewById(R.id.enterMessage);

        messageInput.addTextChangedListener(this);

        sendMessage = (Button) rootView.findViewById(R.id.sendMessage);
        sendMessage.setOnClickListener(this);

        startChatButton = (Button) rootView.findViewById(R.id.startChat);
        startChatButton.setOnClickListener(this);

        // The button starts disabled at half alpha, 128 of 255, because the field is empty;
        // onTextChanged updates both together.
        sendMessage.getBackground().setAlpha(128);
        sendMessage.setEnabled(false);

        // The adapter starts with no cursor and receives one in onLoadFinished.
        adapter = new ChatListCursorAdapter(this, null);
        recyclerView.setAdapter(adapter);
        scrollListToBottom = true;

        // initLoader reuses an existing loader with this id and redelivers its last cursor rather
        // than creating a new one.
        getActivity().getSupportLoaderManager().initLoader(LOADER_ID, null, this);

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Storage permission is asked for up front, tagged PERMISSION_FOR_AGENT_LOCATION; the
            // permission callback has no branch for that value, so granting it opens nothing.
            permissionActionType = PERMISSION_FOR_AGENT_LOCATION;
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ChatFragment.PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logDebug(TAG, "onDestroy");
        ((AppCompatActivity) getActivity()).supportInvalidateOptionsMenu();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Matches the registration in onAttach; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        getActivity().unregisterReceiver(listUpdateListener);
    }

    public void onDocumentClicked(long downloadId, String localPath) {
        Logger.logDebug(TAG, "onDocumentClicked");

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Logger.logDebug(TAG, "filePath:" + localPath);
            String type = "*/*";
            if (localPath.toString().contains(".doc") || localPath.toString().contains(".docx")) {
                // Word document
                type = "application/msword";
            } else if (localPath.toString().contains(".pdf")) {
                // PDF file
                type = "application/pdf";
            } else if (localPath.toString().contains(".txt")) {
                // Text file
                type = "text/plain";
            }

            File fileWithinMyDir = new File(localPath);
            // getUriForFile throws if the path lies outside the directories configured for this
            // authority; the catch below logs it.
            Uri fileUri = FileProvider.getUriForFile(getActivity(), FileUtils.getFileProviderAuthority(getActivity()), fileWithinMyDir);

            List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                getActivity().grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(fileUri, type);
            // The viewer is started in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);

        } catch (Exception exception) {
            // Any failure, including no app able to view the file, is only logged.
            Logger.logStackTrace(TAG, exception);
        }

    }

    public void onImageClicked(long downloadId, String localPath, ImageView imageView) {
        ImageViewFragment imageViewFragment = new ImageViewFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(ChatFragment.CHAT_ID, downloadId);
        bundle.putString("file_path", localPath);
        imageViewFragment.setArguments(bundle);
        // Transitions are configured only on Lollipop and later; on earlier versions the fragment
        // is simply replaced.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Transition enterTransition = new DetailsTransition();
            imageViewFragment.setSharedElementEnterTransition(enterTransition);

            Fade fadeTransition = new Fade();
            Fade fadeExit = new Fade();

            imageViewFragment.setEnterTransition(fadeTransition);
            this.setExitTransition(fadeExit);

            imageViewFragment.setSharedElementReturnTransition(new DetailsTransition());
        }

        // The tapped view becomes a shared element named myImage_ plus the id, for example
        // myImage_42; the view in ImageViewFragment must carry the same transition name for the
        // animation to connect. The back stack entry lets Back return to the chat.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, imageViewFragment)
                .addSharedElement(imageView, "myImage_" + downloadId)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Logger.logInfo(TAG, "onLoadFinished");
        //makes sure scrolling at the end of the list
        if (scrollListToBottom && data != null && data.getCount() != 0) {
            Logger.logInfo(TAG, "scroll to bottom,data count:" + data.getCount());
            mLinearLayoutManager.scrollToPosition(data.getCount() - 1);
            scrollListToBottom = false;
        }
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor when the loader resets so the adapter no longer reads it.
        adapter.swapCursor(null);
    }

    public void onLocationClicked(double lat, double lng, String address) {
        // Builds a map query at zoom 12 for the coordinates, with the address as label, and
        // restricts the intent to the maps app package.
        String uri = "http://maps.google.com/maps?z=12&t=m&q=loc:" + lat + "+"
                + lng + " (" + address + ")";
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setPackage("com.google.android.apps.maps");
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        if (id == R.id.action_clear_all) {
            DialogYesNo dialog = null;
            // With no stored messages, the dialog shows a different message and a different final
            // argument.
            if (ChatUtils.getChatCount(getActivity()) != 0) {
                dialog = new DialogYesNo(getActivity(), getString(R.string.revechatsdk_clear_chat) + "?", getString(R.string.revechatsdk_msg_clear_all_chat), getString(R.string.revechatsdk_txt_clear), getString(R.string.revechatsdk_cancel), true);

            } else {
                dialog = new DialogYesNo(getActivity(), getString(R.string.revechatsdk_clear_chat) + "?", getString(R.string.revechatsdk_no_text_clear_messages), getString(R.string.revechatsdk_txt_clear), getString(R.string.revechatsdk_btn_ok), false);
            }
            // A final copy lets the anonymous listeners dismiss the dialog.
            final DialogYesNo finalDialog = dialog;
            dialog.setYesClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ChatUtils.clearAllChat(getActivity());
                    ((AppCompatActivity) getActivity()).supportInvalidateOptionsMenu();
                    finalDialog.dismiss();
                }
            });

            dialog.setNoClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finalDialog.dismiss();
                }
            });
            dialog.show();
        } else if (id == R.id.action_close) {
            //make close alert dialogue
            final DialogYesNo dialog = new DialogYesNo(getActivity(), getString(R.string.revechatsdk_close_chat) + "?", getString(R.string.revechatsdk_msg_close_chat), getString(R.string.revechatsdk_btn_ok), getString(R.string.revechatsdk_cancel), true);
            dialog.setYesClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Logger.logDebug(TAG, "yes click,chat state:" + ChatSession.INSTANCE.getChatState());
                    try {
                        //add locally
                        ChatModel model = new ChatModel(getString(R.string.revechatsdk_you_left_chat), System.currentTimeMillis(), 4);
                        ChatUtils.insertMessage(getActivity(), model);
                    } catch (Exception ex) {
                        Logger.logStackTrace(TAG, ex);
                    }
                    ((ReveChatActivity) getActivity()).isChatClosedManually = true;

                    ChatApi.proceedToCloseChat();
                    dialog.dismiss();
                    getActivity().finish();
                }
            });

            dialog.setNoClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        } else if (id == R.id.action_attach) {
            toggleRevealView();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Logger.logDebug(TAG, "onPrepareOptionsMenu");
        // The menu is cleared on every call so items don't pile up, and in FEEDBACK state nothing
        // is inflated.
        menu.clear();
        if (ChatSession.INSTANCE.getChatState() != ChatState.FEEDBACK) {
            // The full chat menu is used when messages exist; otherwise only the close menu.
            if (ChatUtils.getChatCount(getActivity()) > 0) {
                getActivity().getMenuInflater().inflate(R.menu.revechatsdk_menu_chat, menu);
            } else {
                getActivity().getMenuInflater().inflate(R.menu.revechatsdk_menu_close, menu);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For the camera, both results must be granted, checked by index.
        if (permissionActionType == PERMISSION_FOR_OPEN_CAMERA) {
            if (grantResults.length >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            }

        } else {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // Other actions read only the first permission's result and resume the picker
                // matching the stored action type.
                switch (permissions[0]) {
                    case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                        if (permissionActionType == PERMISSION_FOR_LOAD_IMAGE) {
                            openGallery();
                        } else if (permissionActionType == PERMISSION_FOR_PICK_DOCUMENTS) {
                            showFileChooser();
                        }
                        break;
                    case Manifest.permission.CAMERA:
                        showFileChooser();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the keyboard each time the fragment returns to the foreground.
        Utils.hideSoftKeyPad(getActivity());
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Logger.logInfo(TAG, "onTextChanged");
        // Send is enabled only when the trimmed text is non-empty, so "   " leaves it disabled.
        if (s.toString().trim().length() == 0) {
            sendMessage.setEnabled(false);
            sendMessage.getBackground().setAlpha(128);  // 50% transparent
        } else {
            sendMessage.setEnabled(true);
            sendMessage.getBackground().setAlpha(255);
        }

        // Each change schedules a one-shot Timer on its own thread, which cancels itself after
        // running. For keystrokes at 0 ms and 500 ms, the first timer fires at 1000 and sees 500 +
        // 1000 > 1000, so it does nothing; the second fires at 1500 and sends the stop.
        final Timer timer = new Timer();
        long delay = 1000; // 1 seconds in milliseconds
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                Date date = new Date();
                long currentTime = date.getTime();
                // Uses the same lock as beforeTextChanged, which runs before onTextChanged for
                // each edit, so lastTypeTime is already set here.
                synchronized (ChatFragment.this) {
                    if (lastTypeTime.getTime() + 1000 <= currentTime) {
                        Logger.logInfo(TAG, "typing finished!!!");
                        ChatApi.proceedToStopSendingTypingNotification();
                        // Resetting the flag lets the next keystroke send a fresh start
                        // notification.
                        isTypingStart = false;
                    }
                }
            }
        }, delay);
    }

}
