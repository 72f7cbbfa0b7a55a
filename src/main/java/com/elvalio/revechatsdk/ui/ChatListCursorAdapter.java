/*
 * Binds the rows of a chat-message cursor to a RecyclerView, choosing a row layout from each row's
 * "message_type" column and, for plain text, from whether the row above has the same type, day and
 * sender. getItemViewType decides the view type, onCreateViewHolder inflates the matching layout,
 * and onBindViewHolder fills it with text, a sender label, a date header, local images, map
 * snapshots or downloadable received files. Received images and documents are fetched on tap
 * through DownloadFileTask, and their row ids are kept in downloadingIds so a rebind shows a
 * progress bar until removeDownloadId drops the id. The cursor is shared mutable state:
 * getItemViewType and onBindViewHolder both move it, and swapCursor replaces it.
 */
package com.elvalio.revechatsdk.ui;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvalio.revechatsdk.R;
import com.elvalio.revechatsdk.Utility.DateTimeModel;
import com.elvalio.revechatsdk.Utility.FileUtils;
import com.elvalio.revechatsdk.Utility.Logger;
import com.elvalio.revechatsdk.Utility.Utils;
import com.elvalio.revechatsdk.httptask.DownloadFileTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

public class ChatListCursorAdapter extends RecyclerView.Adapter<ChatListCursorAdapter.ViewHolder> {

    String logTag = "ChatListCursorAdapter";
    ChatFragment fragment;
    Activity activity;
    Cursor cursor;


    /**
     * Row layout codes, separate from the ChatModel message_type codes; getItemViewType maps one
     * to the other. The two "RE" codes never come straight from that mapping, only from the
     * same-day, same-sender check.
     */
    private static final int VIEW_TYPE_SEND = 1;
    private static final int VIEW_TYPE_RE_SEND = 2;
    private static final int VIEW_TYPE_RECEIVE = 3;
    private static final int VIEW_TYPE_RE_RECEIVE = 4;
    private static final int VIEW_TYPE_AGENT_STATUS = 5;
    private static final int VIEW_TYPE_IMAGE_SENDING = 6;
    private static final int VIEW_TYPE_DOC_SENDING = 7;
    private static final int VIEW_TYPE_AGENT_LOCATION = 8;
    private static final int VIEW_TYPE_IMAGE_RECEIVE = 9;
    private static final int VIEW_TYPE_DOC_RECEIVE = 10;
    /**
     * Row "_id" values whose download has been started. A tap adds an entry and only
     * removeDownloadId takes one out. Because it is a list, a second tap on the same row adds the
     * id a second time.
     */
    private ArrayList<Long> downloadingIds = new ArrayList<>();

    /**
     * The activity is captured once here and later used for strings, directories and download
     * tasks, so the fragment should already be attached when the adapter is built.
     */
    public ChatListCursorAdapter(ChatFragment fragment, Cursor cursor) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        this.cursor = cursor;
    }

    @Override
    public int getItemCount() {

        // A null cursor counts as an empty list, so the adapter can be created before any data has
        // loaded.
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public int getItemViewType(int position) {

        Logger.logDebug(logTag, "getItemViewType: " + position);

        // Stays 0 for a null cursor or for a message_type not listed in the switch below.
        int viewType = 0;
        if (cursor != null) {

            // Moves the shared cursor. Any caller that reads columns afterwards must reposition it
            // first.
            cursor.moveToPosition(position);
            int messageType = cursor.getInt(cursor.getColumnIndex("message_type"));
            Logger.logDebug(logTag, "messageType: " + messageType);
            switch (messageType) {
                case ChatModel.TYPE_SENDING:
                    viewType = VIEW_TYPE_SEND;
                    break;
                case ChatModel.TYPE_DOC_SENDING:
                    viewType = VIEW_TYPE_DOC_SENDING;
                    break;
                case ChatModel.TYPE_AGENT_STATUS:
                    viewType = VIEW_TYPE_AGENT_STATUS;
                    break;
                case ChatModel.TYPE_IMAGE_SENDING:
                    viewType = VIEW_TYPE_IMAGE_SENDING;
                    break;
                case ChatModel.TYPE_RECEIVING:
                    viewType = VIEW_TYPE_RECEIVE;
                    break;
                case ChatModel.TYPE_AGENT_LOCATION:
                    viewType = VIEW_TYPE_AGENT_LOCATION;
                    break;
                case ChatModel.TYPE_IMAGE_RECEIVE:
                    viewType = VIEW_TYPE_IMAGE_RECEIVE;
                    break;
                case ChatModel.TYPE_DOC_RECEIVE:
                    viewType = VIEW_TYPE_DOC_RECEIVE;
                    break;
            }

            Logger.logDebug(logTag, "viewType:" + viewType);
            // Only plain sent and received text rows can switch to the compact layout; media,
            // status and location rows keep their own layout.
            if (viewType == VIEW_TYPE_SEND || viewType == VIEW_TYPE_RECEIVE) {

                String pearName = cursor.getString(cursor.getColumnIndex("pear_name"));
                long time = cursor.getLong(cursor.getColumnIndex("time"));

                DateTimeModel timeModel = new DateTimeModel(time);


                // Consecutive messages of the same type on the same day use the compact "re" layout
                if (position != 0) {
                    // The cursor is left on the previous row. Example: rows 4 and 5 are both
                    // TYPE_RECEIVING on the same day with pear_name "Ann" and "ann", so row 5
                    // becomes VIEW_TYPE_RE_RECEIVE. If row 4 were from the day before, or from
                    // another sender, row 5 would stay VIEW_TYPE_RECEIVE.
                    cursor.moveToPosition(position - 1);
                    int msgType = cursor.getInt(cursor.getColumnIndex("message_type"));
                    String senderName = cursor.getString(cursor.getColumnIndex("pear_name"));
                    long previousTime = cursor.getLong(cursor.getColumnIndex("time"));
                    DateTimeModel previousTimeModel = new DateTimeModel(previousTime);

                    // Year, month and day are compared field by field, so messages a minute apart
                    // across midnight still count as different days.
                    if (timeModel.getYear() == previousTimeModel.getYear()) {
                        if (timeModel.getMonth() == previousTimeModel.getMonth()) {
                            if (timeModel.getDay() == previousTimeModel.getDay()) {
                                if (messageType == msgType) {
                                    // Received rows also need matching sender names, and a null
                                    // pear_name never collapses. Sent rows only need the same type
                                    // and day.
                                    if (pearName != null && pearName.equalsIgnoreCase(senderName) && messageType == ChatModel.TYPE_RECEIVING) {

                                        viewType = VIEW_TYPE_RE_RECEIVE;
                                    } else if (messageType == ChatModel.TYPE_SENDING) {
                                        viewType = VIEW_TYPE_RE_SEND;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return viewType;
    }

    /**
     * Reads every column of the row first, because getItemViewType can move the cursor to the row
     * above. It then fills the views for the row's view type, sets the date header from the
     * previous row's time, and finally moves the cursor back to pos.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int pos) {
        Logger.logDebug(logTag, "onBindViewHolder: " + pos);

        if (cursor != null) {
            cursor.moveToPosition(pos);

            final String message = cursor.getString(cursor.getColumnIndex("message"));
            final int messageType = cursor.getInt(cursor.getColumnIndex("message_type"));
            final long messageTime = cursor.getLong(cursor.getColumnIndex("time"));
            final String pearName = cursor.getString(cursor.getColumnIndex("pear_name"));
            Logger.logDebug(logTag, "pearName:" + pearName);
            Logger.logDebug(logTag, "messageType:" + messageType);

            // The "_id" column is the key for the shared-element transition name, for the fragment
            // click callbacks and for downloadingIds.
            final long id = cursor.getLong(cursor.getColumnIndex("_id"));

            // Kept at -1 for row 0, which has no earlier row to compare dates with.
            long previousTime = -1;

            holder.timeView.setText(ChatUtils.millisecondtoTime(messageTime));
            // The view type is recomputed from the cursor rather than taken from the holder. This
            // is why the columns above were read before this call.
            final int viewType = getItemViewType(pos);
            switch (viewType) {
                case VIEW_TYPE_SEND:
                    holder.nameView.setVisibility(View.VISIBLE);



                    // Outgoing full rows are labelled "Me" instead of showing the peer name.
                    holder.nameView.setText("Me");


                    break;
                case VIEW_TYPE_RECEIVE:
                    holder.nameView.setVisibility(View.VISIBLE);


                    holder.nameView.setText(pearName);

                    break;
                case VIEW_TYPE_DOC_SENDING:
                    holder.imageView.setBackgroundResource(R.drawable.revechatsdk_document);
                    holder.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fragment.onDocumentClicked(id, message);

                        }
                    });

                    break;
                case VIEW_TYPE_IMAGE_SENDING:
                    // For outgoing images the "message" column holds a local file path, not text.
                    File file = new File(message);
                    if (file.exists()) {

                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        holder.imageView.setImageBitmap(bitmap);
                        holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        ViewCompat.setTransitionName(holder.imageView, "myImage_" + id);


                        holder.imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fragment.onImageClicked(id, message, holder.imageView);

                            }
                        });
                    } else {
                        // The bitmap and click listener are cleared because a recycled holder may
                        // still show another row's image and open it on tap.
                        holder.imageView.setImageBitmap(null);
                        holder.imageView.setOnClickListener(null);
                        holder.imageView.setBackgroundResource(R.drawable.revechatsdk_ic_support_img_missing);
                    }
                    break;
                case VIEW_TYPE_AGENT_STATUS:

                    break;
                case VIEW_TYPE_AGENT_LOCATION:

                    JSONObject jsonlocation;
                    String l, lo;
                    // A location message is JSON whose "lat" and "lon" values are read as strings.
                    String locationJson = cursor.getString(cursor.getColumnIndex("message"));
                    l = null;
                    lo = null;

                    final double latitude;
                    final double longitude;


                    try {
                        jsonlocation = new JSONObject(locationJson);
                        l = jsonlocation.getString("lat");
                        lo = jsonlocation.getString("lon");
                    } catch (Exception e) {
                        Logger.logStackTrace(logTag, e);

                    }
                    // If the JSON cannot be parsed, the error is logged and the row is left
                    // without a map image or a click listener.
                    if (l == null || lo == null) {
                        break;
                    }
                    latitude = Double.parseDouble(l);
                    longitude = Double.parseDouble(lo);


                    // The snapshot file name is built from the parsed doubles. For example, lat
                    // 23.8 and lon 90.4 give ".../Loc_23.8_90.4.jpg" under the app directory's
                    // location folder. It is shown only if a file with that exact name already
                    // exists, and this adapter never writes one.
                    String locationPath = Utils.createAppDir(activity) + "/" + activity.getString(R.string.revechatsdk_location_folder) + "/Loc_" + latitude + "_" + longitude + ".jpg";
                    File locationFile = new File(locationPath);
                    Logger.logError(logTag, "location in bind view is " + locationPath);
                    if (locationFile.exists()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(locationFile.getAbsolutePath());
                        holder.mapView.setImageBitmap(bitmap);
                    }

                    holder.mapView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            fragment.onLocationClicked(latitude, longitude, pearName);

                        }
                    });
                    break;

                case VIEW_TYPE_IMAGE_RECEIVE:

                    Logger.logDebug(logTag, "VIEW_TYPE_IMAGE_RECEIVE");

                    JSONObject jsonRecImg;
                    // A received image is JSON with "thumb", "image" and "size". If parsing fails,
                    // image stays null and the path below ends in "/null".
                    String thumb = null, image = null;

                    int imageSize = 0;
                    try {
                        jsonRecImg = new JSONObject(message);
                        thumb = jsonRecImg.getString("thumb");
                        image = jsonRecImg.getString("image");
                        imageSize = jsonRecImg.getInt("size");
                    } catch (Exception e) {
                        Logger.logStackTrace(logTag, e);
                    }

                    final String receivedImageDir = FileUtils.getReceivedImagePath(activity);
                    final String receivedImagePath = receivedImageDir + "/" + image;
                    Logger.logDebug(logTag, "receive image path:" + receivedImagePath);
                    // A name that resolves outside the received-image directory, such as
                    // "../x.jpg", is not opened; the row shows the missing-image placeholder
                    // instead.
                    if (!isInsideDirectory(receivedImageDir, receivedImagePath)) {
                        holder.imageView.setBackgroundResource(R.drawable.revechatsdk_ic_support_img_missing);
                        break;
                    }
                    final File recImage = new File(receivedImagePath);
                    // If the full image is already on disk, it is shown and the download controls
                    // are hidden. Otherwise the thumbnail is shown with a download prompt.
                    if (recImage.exists()) {

                        Bitmap bitmap = BitmapFactory.decodeFile(receivedImagePath);
                        holder.imageView.setImageBitmap(bitmap);
                        holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        ViewCompat.setTransitionName(holder.imageView, "myImage_" + id);


                        holder.imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                fragment.onImageClicked(id, receivedImagePath, holder.imageView);
                            }
                        });

                        holder.downloadLayout.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.GONE);

                    } else {
                        final String thumbDir = FileUtils.getReceivedThumbPath(activity);
                        final String filepath = thumbDir + "/" + thumb;

                        File thumbFile = new File(filepath);
                        // The thumbnail name gets the same directory check as the full image
                        // before it is decoded.
                        if (isInsideDirectory(thumbDir, filepath) && thumbFile.exists()) {
                            Bitmap bitmap = BitmapFactory.decodeFile(filepath);
                            holder.imageView.setImageBitmap(bitmap);
                            holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                            // The download address is a fixed server files path with the image
                            // name appended.
                            String url = "https://dashboard.vendor.example:8090/files//" + image;

                            final String finalUrl = url;

                            holder.imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The id is recorded and the adapter is notified at once, so
                                    // the rebind shows the progress bar. The callback notifies
                                    // again so the next bind finds the downloaded file. The
                                    // callback does not remove the id; that happens only through
                                    // removeDownloadId.
                                    downloadingIds.add(id);
                                    DownloadFileTask.executeTask(activity, finalUrl, receivedImagePath, new DownloadFileTask.DownloadFileCallback() {
                                        @Override
                                        public void onPostExecute(boolean result, String downloadedPath) {
                                            notifyDataSetChanged();
                                        }
                                    });
                                    notifyDataSetChanged();
                                }
                            });

                            // While the id is pending, the row shows the spinner instead of the
                            // download prompt.
                            if (downloadingIds.contains(id)) {
                                holder.downloadLayout.setVisibility(View.GONE);
                                holder.progressBar.setVisibility(View.VISIBLE);
                            } else {


                                // The size is shown as stored, so 512 becomes "512 kb". A size of
                                // 0, whether missing or from a parse failure, leaves the text view
                                // untouched.
                                if (imageSize != 0) {
                                    holder.fileSizeView.setText(imageSize + " kb");
                                }
                                holder.downloadLayout.setVisibility(View.VISIBLE);
                                holder.progressBar.setVisibility(View.GONE);
                            }

                        } else {

                            holder.imageView.setBackgroundResource(R.drawable.revechatsdk_ic_support_img_missing);
                        }
                    }

                    break;

                case VIEW_TYPE_DOC_RECEIVE:
                    Logger.logDebug(logTag, "VIEW_TYPE_DOC_RECEIVE");
                    // The document icon is set first so it stays in place when parsing fails or
                    // the path check exits early.
                    holder.imageView.setBackgroundResource(R.drawable.revechatsdk_document);
                    JSONObject jsonDoc;
                    String docFileName = null;
                    int fileSize = 0;

                    try {
                        jsonDoc = new JSONObject(message);
                        // Received document JSON reuses the "image" key for the file name, along
                        // with "size".
                        docFileName = jsonDoc.getString("image");
                        fileSize = jsonDoc.getInt("size");

                    } catch (Exception e) {
                        Logger.logStackTrace(logTag, e);

                    }
                    final String receivedDocDir = FileUtils.getReceivedDocPath(activity);
                    final String receivedDocPath = receivedDocDir + "/" + docFileName;
                    Logger.logDebug(logTag, "receive doc path:" + receivedDocPath);
                    // A name that resolves outside the document directory leaves only the icon,
                    // with no click listener and no change to the download controls.
                    if (!isInsideDirectory(receivedDocDir, receivedDocPath)) {
                        break;
                    }
                    File receivedDocFile = new File(receivedDocPath);
                    if (receivedDocFile.exists()) {
                        // decodeFile yields null for a document that is not an image, in which
                        // case the background document icon stays visible.
                        Bitmap bitmap = BitmapFactory.decodeFile(receivedDocPath);
                        holder.imageView.setImageBitmap(bitmap);
                        holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        ViewCompat.setTransitionName(holder.imageView, "myImage_" + id);


                        holder.imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                fragment.onDocumentClicked(id, receivedDocPath);
                            }
                        });

                        holder.downloadLayout.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.GONE);

                    } else {
                        // Documents have no thumbnail step. A tap starts the download directly,
                        // following the same id and notify sequence as received images.
                        String docUrl = "https://dashboard.vendor.example:8090/files//" + docFileName;

                        final String finalDocUrl = docUrl;

                        holder.imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                downloadingIds.add(id);
                                DownloadFileTask.executeTask(activity, finalDocUrl, receivedDocPath, new DownloadFileTask.DownloadFileCallback() {
                                    @Override
                                    public void onPostExecute(boolean result, String downloadedPath) {
                                        notifyDataSetChanged();
                                    }
                                });
                                notifyDataSetChanged();
                            }
                        });

                        // Same rule as for images: a pending id shows the spinner, otherwise the
                        // size and the download prompt.
                        if (downloadingIds.contains(id)) {
                            Logger.logDebug(logTag, "showing loader");
                            holder.downloadLayout.setVisibility(View.GONE);
                            holder.progressBar.setVisibility(View.VISIBLE);
                        } else {

                            if (fileSize != 0) {
                                holder.fileSizeView.setText(fileSize + " kb");
                            }
                            holder.downloadLayout.setVisibility(View.VISIBLE);
                            holder.progressBar.setVisibility(View.GONE);
                        }
                    }
                    break;
                // Reached by the compact "RE" rows and by view type 0. nameView is checked for
                // null because not every layout contains it.
                default:
                    if (holder.nameView != null) {
                        holder.nameView.setVisibility(View.GONE);
                    }
                    break;
            }


            // Media and location rows store a path or JSON in "message", so only text and status
            // rows copy it into messageView.
            if (!(messageType == ChatModel.TYPE_AGENT_LOCATION ||
                    messageType == ChatModel.TYPE_IMAGE_SENDING ||
                    messageType == ChatModel.TYPE_DOC_SENDING ||
                    messageType == ChatModel.TYPE_IMAGE_RECEIVE || messageType == ChatModel.TYPE_DOC_RECEIVE)) {


                holder.messageView.setText(message);
            }

            // Status rows get no date header. Every other row shows one when compareDate says its
            // time differs from the previous row's time; row 0 compares against -1.
            if (viewType != VIEW_TYPE_AGENT_STATUS) {


                if (pos != 0) {
                    // This moves the cursor away from pos; the cursor is moved back at the end of
                    // this method.
                    cursor.moveToPosition(pos - 1);
                    previousTime = cursor.getLong(cursor.getColumnIndex("time"));
                }

                if (!ChatUtils.compareDate(previousTime, messageTime)) {

                    Logger.logDebug(logTag, "different time");
                    String time = ChatUtils.getFormatedDate(messageTime);
                    holder.dateView.setText(ChatUtils.getDay(activity, time));
                    holder.dateView.setVisibility(View.VISIBLE);
                } else {
                    Logger.logDebug(logTag, "same time");
                    holder.dateView.setVisibility(View.GONE);
                }


            } else {
                // Under the "agent joined" status only, the welcome text appears when the welcome
                // string resource has been changed from "Welcome".
                if (message.equalsIgnoreCase(activity.getString(R.string.revechatsdk_agent_join_chat))) {
                    if (!activity.getString(R.string.revechatsdk_welcome_message).equalsIgnoreCase("Welcome")) {
                        holder.welcomeMessageView.setText(activity.getString(R.string.revechatsdk_welcome_message));
                        holder.welcomeMessageView.setVisibility(View.VISIBLE);

                    } else {

                        holder.welcomeMessageView.setVisibility(View.GONE);
                    }
                } else {
                    holder.welcomeMessageView.setVisibility(View.GONE);
                }
            }


            // Restores the position that getItemViewType and the date check may have moved, so
            // later reads of the cursor start at this row.
            cursor.moveToPosition(pos);
        }
    }

    /**
     * Each view type has its own layout, and all of them share one ViewHolder class. Any view type
     * not listed leaves holder null.
     */
    @Override
    public ChatListCursorAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ViewHolder holder = null;

        switch (viewType) {
            case VIEW_TYPE_RECEIVE:
                View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.revechatsdk_row_chat_incoming_message, parent, false);
                holder = new ViewHolder(rowView);
                break;
            case VIEW_TYPE_RE_RECEIVE:
                rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.revechatsdk_row_chat_re_incoming_message, parent, false);
                holder = new ViewHolder(rowView);
                break;
            case VIEW_TYPE_RE_SEND:
                rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.revechatsdk_row_chat_re_outgoing_message, parent, false);
                holder = new ViewHolder(rowView);
                break;
            case VIEW_TYPE_SEND:
                rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.revechatsdk_row_chat_outgoing_message, parent, false);
                holder = new ViewHolder(rowView);
                break;
            case VIEW_TYPE_IMAGE_SENDING:
                rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.revechatsdk_row_chat_image_message, parent, false);
                holder = new ViewHolder(rowView);
                break;
            case VIEW_TYPE_DOC_SENDING:
                rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.revechatsdk_row_chat_doc_message, parent, false);
                holder = new ViewHolder(rowView);
                break;
            case VIEW_TYPE_AGENT_STATUS:
                rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.revechatsdk_row_chat_agent_status, parent, false);
                holder = new ViewHolder(rowView);
                break;
            case VIEW_TYPE_AGENT_LOCATION:
                rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.revechatsdk_row_chat_location_message, parent, false);
                holder = new ViewHolder(rowView);
                break;
            case VIEW_TYPE_IMAGE_RECEIVE:
                rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.revechatsdk_row_chat_image_receive, parent, false);
                holder = new ViewHolder(rowView);
                break;
            case VIEW_TYPE_DOC_RECEIVE:
                rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.revechatsdk_row_chat_doc_receive, parent, false);
                holder = new ViewHolder(rowView);
                break;
        }

        return holder;
    }

    /**
     * Removes one matching entry and does not notify, so a row that still shows a spinner only
     * updates on its next bind.
     */
    public void removeDownloadId(long id) {
        Logger.logDebug(logTag, "Removing download id:" + id);
        downloadingIds.remove(Long.valueOf(id));
    }

    /**
     * Both paths are made canonical, which resolves ".." and symbolic links. The target must then
     * start with the base plus a separator, so "/data/img" does not match "/data/images/a.jpg" and
     * the directory itself is not counted as inside. An IOException counts as outside.
     */
    private static boolean isInsideDirectory(String directory, String path) {
        try {
            String base = new File(directory).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Looks up every known view id in the constructor. A field stays null when the inflated layout
     * has no view with that id.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        View rowView;
        public TextView nameView;
        public TextView messageView;
        public TextView timeView;
        public TextView dateView;
        public TextView fileSizeView;
        public TextView welcomeMessageView;
        public ImageView imageView;
        public ImageView mapView;
        public LinearLayout downloadLayout;
        public ProgressBar progressBar;



        public ViewHolder(View rowView) {
            super(rowView);

            this.rowView = rowView;

            nameView = (TextView) rowView.findViewById(R.id.nameView);
            messageView = (TextView) rowView.findViewById(R.id.messageView);
            timeView = (TextView) rowView.findViewById(R.id.timeView);
            imageView = (ImageView) rowView.findViewById(R.id.imageView);
            dateView = (TextView) rowView.findViewById(R.id.dateView);
            mapView = (ImageView) rowView.findViewById(R.id.mapView);
            downloadLayout = (LinearLayout) rowView.findViewById(R.id.downloadLayout);
            progressBar = (ProgressBar) rowView.findViewById(R.id.progressBar);
            fileSizeView = (TextView) rowView.findViewById(R.id.size);
            welcomeMessageView = (TextView) rowView.findViewById(R.id.welcomeMessage);

        }

    }

    /**
     * Returns null when the same cursor is passed, so the caller must not close it. Otherwise
     * returns the previous cursor without closing it. Swapping to null also notifies.
     */
    public Cursor swapCursor(Cursor cursor) {
        if (this.cursor == cursor) {
            return null;
        }
        Cursor oldCursor = this.cursor;
        this.cursor = cursor;
        this.notifyDataSetChanged();
        return oldCursor;
    }

}
