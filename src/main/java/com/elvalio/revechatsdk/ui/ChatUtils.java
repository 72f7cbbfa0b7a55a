package com.elvalio.revechatsdk.ui;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;

import com.elvalio.revechatsdk.R;
import com.elvalio.revechatsdk.Utility.Logger;
import com.elvalio.revechatsdk.Utility.Utils;
import com.elvalio.revechatsdk.chat.ChatAgent;
import com.elvalio.revechatsdk.message.ChatMessage;
import com.elvalio.revechatsdk.storage.TableChat;
import com.elvalio.revechatsdk.Utility.FileUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Chat rows in TableChat, the models of sent and received packets, notifications, the camera's
 * temp file, image compression and the dates the chat list shows.
 */
public class ChatUtils {

    private static final String TAG = "ChatUtils";

    public static final int RECEIVING_MESSAGE_NOTIFICATION_ID = 1;

    private static final String DATE_FORMAT = "dd/MM/yyyy";
    private static final int MAX_IMAGE_SIDE = 1280;

    public static void insertMessage(Context context, ChatModel model) {
        ContentValues values = new ContentValues();
        values.put(TableChat.COLUMN_PEAR_ID, model.getPearId());
        values.put(TableChat.COLUMN_PEAR_NAME, model.getPearName());
        values.put(TableChat.COLUMN_MESSAGE, model.getMessage());
        values.put(TableChat.COLUMN_TIME, model.getMessageTime());
        values.put(TableChat.COLUMN_MESSAGE_TYPE, model.getMessageType());
        context.getContentResolver().insert(TableChat.getContentUri(context), values);
    }

    public static int getChatCount(Context context) {
        Cursor cursor = context.getContentResolver().query(TableChat.getContentUri(context), null, null, null, null);
        if (cursor == null) {
            return 0;
        }
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public static void clearAllChat(Context context) {
        context.getContentResolver().delete(TableChat.getContentUri(context), null, null);
    }

    /**
     * The visitor's text message, shown with the agent it went to.
     */
    public static ChatModel createSendingMessage(ChatMessage message) {
        ChatModel model = new ChatModel(String.valueOf(message.getBody()), System.currentTimeMillis(), ChatModel.TYPE_SENDING);
        model.setPearId(message.getTo());
        model.setPearName(ChatAgent.INSTANCE.getAgentName());
        return model;
    }

    /**
     * Type 18 is text, 117 a file (an image when its "image" name has an image MIME type, else a
     * document) and 1919 a location. A file or location body is kept as its JSON text.
     */
    public static ChatModel createReceivingMessage(ChatMessage message) {
        Object body = message.getBody();
        String text = body instanceof String ? (String) body : new Gson().toJson(body);
        int messageType = ChatModel.TYPE_RECEIVING;
        if (message.getType() == 117) {
            String mimeType = null;
            try {
                mimeType = FileUtils.getMimeType(new org.json.JSONObject(text).getString("image"));
            } catch (Exception e) {
                Logger.logStackTrace(TAG, e);
            }
            messageType = mimeType != null && mimeType.startsWith("image/") ? ChatModel.TYPE_IMAGE_RECEIVE : ChatModel.TYPE_DOC_RECEIVE;
        } else if (message.getType() == 1919) {
            messageType = ChatModel.TYPE_AGENT_LOCATION;
        }
        ChatModel model = new ChatModel(text, System.currentTimeMillis(), messageType);
        model.setPearId(message.getFrom());
        model.setPearName(message.getAname() != null ? message.getAname() : ChatAgent.INSTANCE.getAgentName());
        return model;
    }

    public static void sendNotification(Context context, String title, String message, int notificationId) {
        Intent intent = new Intent(context, ReveChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.revechatsdk_notification_icon)
                .setContentTitle(title != null ? title : context.getString(R.string.revechatsdk_notification_title))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    public static void playSound(Context context) {
        try {
            Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if (ringtone != null) {
                ringtone.play();
            }
        } catch (Exception e) {
            Logger.logStackTrace(TAG, e);
        }
    }

    /**
     * Always the same file, so the camera result is found again by calling this once more.
     */
    public static File createTempFile(Context context) {
        return new File(Utils.createAppDir(context) + "camera_temp.jpg");
    }

    /**
     * Scales the image down to at most MAX_IMAGE_SIDE pixels a side and writes it as JPEG into the
     * sent-images folder. Returns the new path, or null when the image can't be read or written.
     */
    public static String compressImage(Context context, String imagePath) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            int sampleSize = 1;
            while (options.outWidth / sampleSize > MAX_IMAGE_SIDE || options.outHeight / sampleSize > MAX_IMAGE_SIDE) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
            if (bitmap == null) {
                return null;
            }
            File folder = new File(Utils.createAppDir(context) + context.getString(R.string.revechatsdk_images_sent));
            folder.mkdir();
            File compressedFile = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(compressedFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
            return compressedFile.getPath();
        } catch (Exception e) {
            Logger.logStackTrace(TAG, e);
            return null;
        }
    }

    public static String getRealPathFromURI(Context context, Uri uri) {
        String path = uri.getPath();
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Time of day, e.g. "09:05 PM".
     */
    public static String millisecondtoTime(long millisecond) {
        return new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(new Date(millisecond));
    }

    /**
     * True when both times fall on the same calendar day.
     */
    public static boolean compareDate(long firstTime, long secondTime) {
        return getFormatedDate(firstTime).equals(getFormatedDate(secondTime));
    }

    public static String getFormatedDate(long millisecond) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(new Date(millisecond));
    }

    /**
     * "Today" or "Yesterday" for those days, else the date as given.
     */
    public static String getDay(Context context, String formatedDate) {
        Calendar calendar = Calendar.getInstance();
        if (formatedDate.equals(getFormatedDate(calendar.getTimeInMillis()))) {
            return context.getString(R.string.revechatsdk_today);
        }
        calendar.add(Calendar.DATE, -1);
        if (formatedDate.equals(getFormatedDate(calendar.getTimeInMillis()))) {
            return context.getString(R.string.revechatsdk_yesterday);
        }
        return formatedDate;
    }
}
