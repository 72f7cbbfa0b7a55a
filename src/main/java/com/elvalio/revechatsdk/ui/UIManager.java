/*
 * Singleton that turns chat events into messages for the chat screen and stores incoming agent
 * messages. An agent message becomes a ChatModel and is routed by its type: one type first saves a
 * static map image to disk, another first downloads a thumbnail, and the rest are stored at once.
 * After storing, a notification is posted while ReveChatActivity is hidden; otherwise the model
 * may be posted to ReveChatActivity.uiHandler. Every other public method posts one MSG_TYPE to
 * that same static handler, and logs and returns when the handler is null, except that
 * showFeedBackForm calls ChatApi.close in that case. State lives in static fields of
 * ReveChatActivity and ChatFragment, not in this enum.
 */
package com.elvalio.revechatsdk.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.elvalio.revechatsdk.R;
import com.elvalio.revechatsdk.Utility.FileUtils;
import com.elvalio.revechatsdk.Utility.Logger;
import com.elvalio.revechatsdk.Utility.ReveChat;
import com.elvalio.revechatsdk.Utility.Utils;
import com.elvalio.revechatsdk.chat.ChatAgent;
import com.elvalio.revechatsdk.httptask.DownloadFileTask;
import com.elvalio.revechatsdk.message.ChatMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * An enum with one constant gives a single shared instance, reached as UIManager.INSTANCE; it has
 * no instance fields, so calls from any thread act only on static state elsewhere.
 */
public enum UIManager
{

    INSTANCE;

    /**
     * Tag for log statements
     */
    private static final String TAG = "UIManager";

    /**
     * Download the thumbnail of a received image and store the message once it is available
     * @param context The Context within which to work
     * @param model The model that is needed to download the thumbnail
     */
    private void downloadThumbNail(final Context context, final ChatModel model)
    {
        Logger.logDebug(TAG, "download");

        // Stays null if the body is not JSON or has no thumb key; the exception is only logged and
        // the method carries on.
        String thumbUrl = null;
        try
        {
            final JSONObject messageJSON = new JSONObject(model.getMessage());
            thumbUrl = messageJSON.getString("thumb");
        }
        catch (Exception e)
        {
            Logger.logStackTrace(TAG, e);
        }

        // The thumb name comes from the incoming message and is joined to the folder unchecked, so
        // the canonical-path test below stops names such as ../x from writing outside the
        // thumbnail folder; such a message is dropped without being stored.
        final String thumbFolder = FileUtils.getReceivedThumbPath(context);
        final String destPath = thumbFolder + '/' + thumbUrl;
        if (!isInsideFolder(thumbFolder, destPath))
        {
            Logger.logDebug(TAG, "Invalid thumb name: " + thumbUrl);
            return;
        }

        // The same thumb name is appended to the file server base address to form the download
        // source.
        final String sourceUrl = "https://dashboard.chat-service.example:8090/files/" + thumbUrl;
        Logger.logDebug(TAG, "sourceUrl:" + sourceUrl);
        Logger.logDebug(TAG, "destPath:" + destPath);
        ((Activity) context).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Reached via runOnUiThread, which needs context to be an Activity (any other
                // Context fails the cast above); the outcome arrives in onPostExecute.
                DownloadFileTask.executeTask(context, sourceUrl, destPath, new DownloadFileTask.DownloadFileCallback()
                {
                    @Override
                    public void onPostExecute(boolean isError, String errorMessage)
                    {
                        // The model is stored only on success, so a failed download leaves no
                        // message in the chat; in the visible case nothing is posted to uiHandler
                        // here.
                        if (!isError)
                        {
                            Logger.logDebug(TAG, "Download Success");
                            ChatUtils.insertMessage(context, model);
                            if (!ReveChatActivity.IS_VISIBLE)
                            {
                                ChatUtils.sendNotification(context, model.getPearName(), context.getString(R.string.revechatsdk_images_receive),
                                        ChatUtils.RECEIVING_MESSAGE_NOTIFICATION_ID);
                            }
                        }
                        else
                        {
                            Logger.logDebug(TAG, "Server Error");
                        }
                    }
                });
            }
        });
    }

    /**
     * Check whether a path resolves to a location inside the given folder
     * @param folder The folder the path has to stay in
     * @param path The path to check
     * @return true if the path lies inside the folder
     */
    private static boolean isInsideFolder(String folder, String path)
    {
        // Both paths are canonicalised so .. segments and symlinks are resolved before comparing.
        // A separator is appended to the base so /a/thumbs2/x does not match /a/thumbs;
        // /a/thumbs/../x becomes /a/x and gives false, /a/thumbs/p.jpg gives true, and /a/thumbs
        // itself gives false.
        try
        {
            String base = new File(folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        }
        catch (IOException e)
        {
            // A path that cannot be resolved counts as outside the folder.
            Logger.logStackTrace(TAG, e);
            return false;
        }
    }

    /**
     * Generate the map url from latitude and longitude and save the google static map image
     * @param context The Context within which to work
     * @param model The model that is needed to show the image as thumbnail
     */
    private void saveLocationImage(final Context context, final ChatModel model)
    {
        // Without write permission the method does nothing: no file is written and the message is
        // neither stored nor shown.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        {
            String latStr = null, lonStr = null;
            try
            {
                JSONObject messageJSON = new JSONObject(model.getMessage());
                latStr = messageJSON.getString("lat");
                lonStr = messageJSON.getString("lon");
            }
            catch (Exception e)
            {
                // A body without lat or lon ends the method before any network work.
                Logger.logError(TAG, Log.getStackTraceString(e));
                return;
            }

            // The doubles go into the URL and the file name through their default string form, so
            // 23.80 in the message becomes 23.8.
            final double lat = Double.parseDouble(latStr);
            final double lon = Double.parseDouble(lonStr);

            Logger.logDebug(TAG, "Location: latitude  " + latStr + ",  longitude " + lonStr);

            try
            {
                // The map is fetched off the UI thread; onPostExecute then runs on the UI thread,
                // so storing and posting happen only after the download attempt ends.
                new AsyncTask<Void, Void, Bitmap>()
                {
                    protected Bitmap doInBackground(Void... paramss)
                    {
                        HttpClient HttpClient = new DefaultHttpClient();// for connecting purpose
                        // Map centred on the coordinates at zoom 9, 600x300 pixels, with one red
                        // mid-size marker labelled H; %7C is the URL-encoded | that separates
                        // marker options.
                        String url = "https://maps.googleapis.com/maps/api/staticmap?center=" + lat + "," + lon + "&" + "zoom=9&size=600x300&markers=color:red%7C"
                                + "size:mid%7Clabel:H%7C" + lat + "," + lon + "&sensor=false";
                        HttpGet httpget = new HttpGet(url);
                        HttpResponse httpresponse = null;
                        InputStream in = null;
                        OutputStream out = null;
                        try
                        {
                            httpresponse = HttpClient.execute(httpget); // connect
                            in = httpresponse.getEntity().getContent();
                            String dir = Utils.createAppDir(context);
                            File folder = new File(dir + "/" + context.getString(R.string.revechatsdk_location_folder));
                            // mkdir creates only the last folder level and its result is ignored,
                            // so an existing folder is fine.
                            folder.mkdir();
                            // The name comes from the coordinates, e.g. lat 23.8 and lon 90.4 give
                            // Loc_23.8_90.4.jpg, so the same location reuses and overwrites the
                            // same file.
                            File imgfile = new File(dir + "/" + context.getString(R.string.revechatsdk_location_folder) + "/" + "Loc" + "_" + lat + "_" + lon + ".jpg");
                            Logger.logDebug(TAG, "Image file being saved at : " + imgfile);
                            out = new FileOutputStream(imgfile);
                            byte buffer[] = new byte[1024];
                            int dataSize;
                            // Copies in 1 KB chunks until read returns -1 at end of stream.
                            while ((dataSize = in.read(buffer)) > 0)
                            {
                                out.write(buffer, 0, dataSize);
                            }
                        }
                        catch (Exception e)
                        {
                            // Any failure is printed and swallowed, and doInBackground still
                            // returns normally.
                            e.printStackTrace();
                        }
                        finally
                        {
                            // Each stream is closed in its own try, so a failure closing the input
                            // does not skip closing the output.
                            try
                            {
                                if (in != null)
                                {
                                    in.close();
                                }
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                            try
                            {
                                if (out != null)
                                {
                                    out.close();
                                }
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        // No Bitmap is built, so the argument of onPostExecute is always null.
                        return null;
                    }

                    protected void onPostExecute(Bitmap bm)
                    {
                        // Storing happens whether or not the image was saved, since errors in
                        // doInBackground are swallowed.
                        ChatUtils.insertMessage(context, model);
                        if (!ReveChatActivity.IS_VISIBLE)
                        {
                            ChatUtils.sendNotification(context, model.getPearName(), context.getString(R.string.revechatsdk_location_received),
                                    ChatUtils.RECEIVING_MESSAGE_NOTIFICATION_ID);
                        }
                        else
                        {
                            // When the activity is visible the model is also posted to the UI
                            // handler; with no handler it stays stored but is not posted.
                            if (ReveChatActivity.uiHandler == null)
                            {
                                Logger.logDebug(TAG, "uiHandler null");
                                return;
                            }
                            Message.obtain(ReveChatActivity.uiHandler, ReveChatActivity.MSG_TYPE.AGENT_MESSAGE, model).sendToTarget();
                        }
                    }
                }.execute();
            }
            catch (Exception e)
            {
                // Covers failures while creating or starting the task.
                Logger.logError(TAG, Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Receive agent message and create message in the display
     * @param context The Context within which to work
     * @param message The ChatMessage to show in the display
     */
    public void appendMessageFromAgentToChatArea(final Context context, final ChatMessage message)
    {
        Logger.logInfo(TAG, ChatAgent.INSTANCE.getAgentName() + " : " + message.getBody() + " <UI>");
        // Converts the protocol message into the ChatModel that storage and the UI work with.
        ChatModel model = ChatUtils.createReceivingMessage(message);

        // Set before dispatch so the list moves to the newest entry on its next refresh, including
        // after the asynchronous branches.
        ChatFragment.scrollListToBottom = true;
        Logger.logDebug(TAG, "chat message is " + model.getMessageType());
        // Types 6 and 7 hand off to paths that store the model only after their download step, so
        // this method returns before the message is stored.
        if (model.getMessageType() == 6L)
        {
            saveLocationImage(context, model);
        }
        else if (model.getMessageType() == 7L)
        {
            downloadThumbNail(context, model);
        }
        else if (model.getMessageType() == 8L)
        {
            // Type 8 is stored at once; when the activity is visible it is not posted to
            // uiHandler.
            ChatUtils.insertMessage(context, model);
            if (!ReveChatActivity.IS_VISIBLE)
            {
                ChatUtils.sendNotification(context, model.getPearName(), context.getString(R.string.revechatsdk_doc_received),
                        ChatUtils.RECEIVING_MESSAGE_NOTIFICATION_ID);
            }
        }
        else
        {
            // Every other type is stored, then either notified with its own text as the body or
            // posted to the visible chat screen.
            ChatUtils.insertMessage(context, model);
            if (!ReveChatActivity.IS_VISIBLE)
            {
                ChatUtils.sendNotification(context, model.getPearName(), model.getMessage(), ChatUtils.RECEIVING_MESSAGE_NOTIFICATION_ID);
            }
            else
            {
                if (ReveChatActivity.uiHandler == null)
                {
                    Logger.logDebug(TAG, "uiHandler null");
                    return;
                }
                // Message.obtain takes a pooled Message and sendToTarget queues it on the
                // handler's thread, so the UI update runs there, not on the caller's thread.
                Message.obtain(ReveChatActivity.uiHandler, ReveChatActivity.MSG_TYPE.AGENT_MESSAGE, model).sendToTarget();
            }
        }
    }

    /**
     * Send message from visitor and create message in the display
     * @param message The ChatMessage to show in the display
     */
    public void appendMessageFromVisitorToChatArea(ChatMessage message)
    {
        Logger.logInfo(TAG, ReveChat.getVisitorInfo().getName() + " : " + message.getBody() + " <UI>");
        // Nothing is stored here; the raw ChatMessage, not a ChatModel, is the message object.
        if (ReveChatActivity.uiHandler == null)
        {
            Logger.logDebug(TAG, "uiHandler null");
            return;
        }
        Message.obtain(ReveChatActivity.uiHandler, ReveChatActivity.MSG_TYPE.VISITOR_MESSAGE, message).sendToTarget();
    }

    /**
     *Chat request accepted
     */
    public void chatRequestAccepted()
    {
        Logger.logInfo(TAG, "displaying chatting interface");
        // A null handler means no chat screen is attached; the event is then logged and lost, as
        // in each method below.
        if (ReveChatActivity.uiHandler == null)
        {
            Logger.logDebug(TAG, "uiHandler null");
            return;
        }
        Message.obtain(ReveChatActivity.uiHandler, ReveChatActivity.MSG_TYPE.CHAT_REQUEST_ACCEPTED).sendToTarget();
    }

    /**
     * hide agent typing status
     */
    public void hideAgentTypingNotification()
    {
        Logger.logInfo(TAG, "hiding agent's typing notification <UI>");
        if (ReveChatActivity.uiHandler == null)
        {
            Logger.logDebug(TAG, "uiHandler null");
            return;
        }
        Message.obtain(ReveChatActivity.uiHandler, ReveChatActivity.MSG_TYPE.HIDE_AGENT_TYPING).sendToTarget();
    }

    /**
     * Show agent typing status
     */
    public void showAgentTypingNotification()
    {
        Logger.logInfo(TAG, "showing agent's typing notification <UI>");
        if (ReveChatActivity.uiHandler == null)
        {
            Logger.logDebug(TAG, "uiHandler null");
            return;
        }
        Message.obtain(ReveChatActivity.uiHandler, ReveChatActivity.MSG_TYPE.SHOW_AGENT_TYPING).sendToTarget();
    }

    /**
     *Show initiation interface
     */
    public void showChatInitiateInterface()
    {
        Logger.logInfo(TAG, "displaying chat initiate interface");
        if (ReveChatActivity.uiHandler == null)
        {
            Logger.logDebug(TAG, "uiHandler null");
            return;
        }
        Message.obtain(ReveChatActivity.uiHandler, ReveChatActivity.MSG_TYPE.CHAT_INITIATE_INTERFACE).sendToTarget();
    }

    /**
     *Show chat request decline interface
     */
    public void showChatRequestDeclinedInterface()
    {
        System.out.println("<UI> displaying chat request declined interface <UI>");
        if (ReveChatActivity.uiHandler == null)
        {
            Logger.logDebug(TAG, "uiHandler null");
            return;
        }
        Message.obtain(ReveChatActivity.uiHandler, ReveChatActivity.MSG_TYPE.CHAT_REQUEST_DECLINED).sendToTarget();
    }

    /**
     * Show chat transfer event interface
     * @param message The new agent, shown in the log
     */
    public void showChatTransferredMessage(String message)
    {
        Logger.logInfo(TAG, "Chat has been transferred to new Agent " + message);
        if (ReveChatActivity.uiHandler == null)
        {
            Logger.logDebug(TAG, "uiHandler null");
            return;
        }
        Message.obtain(ReveChatActivity.uiHandler, ReveChatActivity.MSG_TYPE.CHAT_TRANSFERRED).sendToTarget();
    }

    /**
     * Show chatting interface
     */
    public void showChattingInterface()
    {
        Logger.logInfo(TAG, "displaying chatting interface");
        if (ReveChatActivity.uiHandler == null)
        {
            Logger.logDebug(TAG, "uiHandler null");
            return;
        }
        Message.obtain(ReveChatActivity.uiHandler, ReveChatActivity.MSG_TYPE.CHATTING_INTERFACE).sendToTarget();
    }

    /**
     * display feedback form
     */
    public void showFeedBackForm()
    {
        Logger.logInfo(TAG, "displaying feedback form");
        if (ReveChatActivity.uiHandler == null)
        {
            Logger.logDebug(TAG, "uiHandler null");
            // Unlike the other methods, a missing screen leads to ChatApi.close rather than just
            // returning.
            ChatApi.close();
            return;
        }
        Message.obtain(ReveChatActivity.uiHandler, ReveChatActivity.MSG_TYPE.FEEDBACK_FORM).sendToTarget();
    }

    /**
     * Show offline interface
     */
    public void showOfflineInterface()
    {
        Logger.logInfo(TAG, "displaying offline interface <UI>");
        if (ReveChatActivity.uiHandler == null)
        {
            Logger.logDebug(TAG, "uiHandler null");
            return;
        }
        Message.obtain(ReveChatActivity.uiHandler, ReveChatActivity.MSG_TYPE.OFFLINE_INTERFACE).sendToTarget();
    }

    /**
     * show pre chat interface
     */
    public void showPreChatForm()
    {
        Logger.logInfo(TAG, " displaying pre-chat form");
        if (ReveChatActivity.uiHandler == null)
        {
            Logger.logDebug(TAG, "uiHandler null");
            return;
        }
        Message.obtain(ReveChatActivity.uiHandler, ReveChatActivity.MSG_TYPE.PRECHAT_FORM).sendToTarget();
    }

    /**
     *Show Queue while chating
     *@param queueNumber The queue position number
     */
    public void showQueueInterface(int queueNumber)
    {
        Logger.logInfo(TAG, "displaying queue interface with queue no : " + queueNumber);
        if (ReveChatActivity.uiHandler == null)
        {
            Logger.logDebug(TAG, "uiHandler null");
            return;
        }
        // queueNumber is only logged; the posted message carries no argument.
        Message.obtain(ReveChatActivity.uiHandler, ReveChatActivity.MSG_TYPE.QUEUE_INTERFACE).sendToTarget();
    }

    /**
     * Update Socket state to Closed.
     */
    public void socketClosed()
    {
        Logger.logInfo(TAG, "Socket Closed");
        if (ReveChatActivity.uiHandler == null)
        {
            Logger.logDebug(TAG, "uiHandler null");
            return;
        }
        Message.obtain(ReveChatActivity.uiHandler, ReveChatActivity.MSG_TYPE.SOCKET_CLOSED).sendToTarget();
    }

    /**
     * Update Socket state to Opened.
     */
    public void socketOpen()
    {
        Logger.logInfo(TAG, "Socket Open");
        if (ReveChatActivity.uiHandler == null)
        {
            Logger.logDebug(TAG, "uiHandler null");
            return;
        }
        Message.obtain(ReveChatActivity.uiHandler, ReveChatActivity.MSG_TYPE.SOCKET_OPEN).sendToTarget();
    }
}
