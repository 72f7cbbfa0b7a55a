/*
 * Stores, sends and receives support chat messages, and formats their dates. Incoming text, from a
 * push payload or a SIP instant message, becomes a ChatModel of type 2. It is inserted into
 * TableChat through the content resolver only when no row has the same time value. Outgoing text
 * is cut into parts of at most 160 characters, and each part is sent as a SIP instant message
 * through a short-lived buddy. Unseen state lives in the is_seen column, and both unseen inserts
 * and seen updates broadcast the same roaming status change action. Date helpers all use Locale.US
 * so their strings can be compared with one another.
 */
package com.renvenor.app.support;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;

import com.elvalio.revechatsdk.Utility.FileUtils;
import com.renvenor.app.Constant;
import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.Utility.RenveNorApplication;
import com.renvenor.app.database.tables.TableChat;
import com.renvenor.app.dialer.myapp.MyAccount;
import com.renvenor.app.dialer.myapp.MyBuddy;
import com.renvenor.app.roamingscheduling.ScheduleModel;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.pjsip.pjsua2.BuddyConfig;
import org.pjsip.pjsua2.SendInstantMessageParam;

public class SupportUtils {

    private static final String TAG = "SupportUtils";

    /**
     * Builds an outgoing model of type 1 stamped with the current time; the context argument is
     * not read. The caller still has to store or send it.
     */
    public static ChatModel createSendingMessage(Context context, String pearID,
            String message) {
        long currentTime = System.currentTimeMillis();
        return new ChatModel(pearID, message,
                currentTime, 1);
    }

    /**
     * Builds an incoming model of type 2 with the fixed peer id shown; type 2 is the value the
     * seen and unseen queries below select on.
     */
    public static ChatModel createReceivingMessage(Context context, long timeStamp,
            String message) {
        return new ChatModel("10000000", message,
                timeStamp, 2);
    }

    /**
     * Creates a welcome message and stores it unless a message with the same time exists
     * @param context The instance of application context
     */
    public static void createSupportChatWelcomeMessage(Context context) {
        // The current millisecond doubles as the duplicate key, so a second call within the same
        // millisecond stores nothing.
        long currentTime = System.currentTimeMillis();
        String welcomeMessage = context.getString(R.string.support_chat_welcome_msg);

        ChatModel chatModel = SupportUtils.createReceivingMessage(context, currentTime,
                welcomeMessage);

        if (!SupportUtils.isExist(context, String.valueOf(currentTime))) {
            SupportUtils.insertMessage(context, chatModel);
        }
    }


    /**
     * Today in "dd MMMM yyyy" with English month names, such as "16 April 2015". getDay compares
     * this string with its input.
     */
    public static String getDate() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd MMMM yyyy", Locale.US);
        return df.format(c.getTime());
    }

    /**
     * Method returns complete date string in "dd MMMM yyyy" format
     * For example: 16 April 2015
     *
     * @param date date value in milliseconds
     * @return date string in "dd MMMM yyyy" format
     */
    public static String getFormatedDate(long date) {
        SimpleDateFormat df = new SimpleDateFormat("dd MMMM yyyy", Locale.US);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date);
        return df.format(c.getTime());
    }

    /**
     * Steps the calendar back one day, so on 1 March the result is the last day of February.
     */
    public static String getYesterdayDate() {
        SimpleDateFormat df = new SimpleDateFormat("dd MMMM yyyy", Locale.US);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -1);
        return df.format(c.getTime());
    }

    /**
     * Uses a 12-hour clock with an AM/PM marker, so 15:07 formats as "03:07 PM".
     */
    public static String millisecondtoTime(long milliseconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(milliseconds);
        SimpleDateFormat df = new SimpleDateFormat("hh:mm aa", Locale.US);
        return df.format(c.getTime());

    }

    /**
     * Works by exact string equality, so the date must be in the "dd MMMM yyyy" Locale.US form
     * that getFormatedDate produces. Any other string, or a date older than yesterday, is returned
     * unchanged, and a null date throws.
     */
    public static String getDay(Context context, String date) {
        String today = getDate();
        if (date.equals(today)) {
            date = context.getString(R.string.today);
        } else if (date.equals(getYesterdayDate())) {
            date = context.getString(R.string.yesterday);
        }
        return date;
    }

    /**
     * Sets the given status on every incoming row (message_type 2) whose is_seen is still "0", so
     * rows already at another value are left alone.
     */
    public static void updateChatSeenStatus(Context context, String status) {
        if (status == null) {
            Logger.logInfo(5, TAG, "status is null");
            return;
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put("is_seen", status);

        String[] args = {"2", "0"};

        int updatedRows = context.getContentResolver().
                update(TableChat.CONTENT_URI, contentValues,
                        "message_type=? and is_seen =? ", args);

        // The broadcast is sent only when at least one row changed, so repeated calls do not wake
        // listeners again.
        if (updatedRows == 0) {
            Logger.logInfo(5, TAG, "All support chat are already seen by user");
        } else {
            Intent intent = new Intent("com.renvenor.app.ROAMINGSTATUSCHANGE");
            context.sendBroadcast(intent);
            Logger.logInfo(5, TAG, "Support chat seen status has been updated to 0 means seen");
        }
    }

    /**
     * Returns number of unseen chat message count
     *
     * @param context The application context
     * @return unseen message count
     */
    public static int getUnseenChatCount(Context context) {
        // Counts the rows by stepping through the cursor. If the query throws, the error is logged
        // and the count reached so far is returned, usually 0.
        Cursor cursor = null;
        int unSeenMessageCount = 0;
        String[] projection = {"message_type", "is_seen"};
        String selection = "message_type=? and is_seen=?";
        String[] selectionArgs = {"2", "0"};

        try {
            cursor = context.getContentResolver().query(TableChat.CONTENT_URI, projection,
                    selection, selectionArgs, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    unSeenMessageCount++;
                }
            }
        } catch (Exception e) {
            Logger.logStackTrace(5, TAG, e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return unSeenMessageCount;
    }


    /**
     * Counts every chat row of both types. A null cursor gives 0.
     */
    public static int getChatCount(Context context) {
        Cursor cursor = null;
        int count = 0;
        String[] projection = {"_id"};
        cursor = context.getContentResolver().query(TableChat.CONTENT_URI, projection,
                null, null, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * params selects the MainActivity fragment and is also the request code. Every notification
     * uses the same id, so a new one replaces the one already shown.
     */
    public static void showNotification(String message, Context context, int params) {
        final NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.putExtra("main_activity_fragment_to_display", params);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.
                FLAG_ACTIVITY_SINGLE_TOP);

        // The fragment to display is the request code, so other notifications on MainActivity
        // keep their own PendingIntent; FLAG_UPDATE_CURRENT replaces this one's extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, params, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationCompat
                .Builder(context);
        mBuilder.setContentTitle(context.getString(R.string.ajura));
        mBuilder.setContentText(message);
        mBuilder.setSmallIcon(R.drawable.ic_notification_small);

        // The large icon is set only below API 21.
        if (Build.VERSION.SDK_INT < 21) {
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_notification_large));
        }

        mBuilder.setAutoCancel(true);
        // ARGB accent colour with full alpha.
        mBuilder.setColor(0xff044a6c);

        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.bigText(message);
        mBuilder.setStyle(bigStyle);

        mBuilder.setSound(defaultSoundUri);

        mBuilder.setContentIntent(contentIntent);
        notificationManager.notify(Constant.SUPPORT_MESSAGE_NOTIFICATION_ID, mBuilder.build());

    }

    /**
     * message must not be null. Single quotes are escaped with a backslash before sending, so
     * "it's" goes out as "it\'s".
     */
    public static void sendInstantMessage(Context mContext, String pearId, String message) {
        message = message.replace("'", "\\'");

        // The SIP address joins the peer id with the server taken from the stored registration
        // info, for example <sip:peer@server>.
        String lUri = "<sip:" + pearId + "@"
                + AppSharedPreferences.getRegistrationInfo(mContext).getServer() + ">";
        BuddyConfig lBudCfg = new BuddyConfig();
        lBudCfg.setUri(lUri);
        // The temporary buddy does not subscribe to presence; it only carries one message.
        lBudCfg.setSubscribe(false);
        MyBuddy lBud = new MyBuddy(mContext, lBudCfg);
        SendInstantMessageParam imParam = new SendInstantMessageParam();
        imParam.setContent(message);
        // Sends through the account held by the application object.
        MyAccount mAccount = ((RenveNorApplication) mContext.getApplicationContext()).getAccount();
        try {
            lBud.create(mAccount, lBudCfg);
            lBud.sendInstantMessage(imParam);
        } catch (Exception e) {
            Logger.logStackTrace(4, TAG, e);
        } finally {
            // The buddy is deleted in finally, whether sending worked or not.
            lBud.delete();
        }
    }

    /**
     * Checks for a duplicate by the time column alone, so any stored message with the same
     * millisecond value counts, whatever its text or type.
     */
    public static boolean isExist(Context context, String time) {

        String[] projection = {"time"};
        String selection = "time=?";
        String[] selectionArgs = {time};
        Cursor cursor = context.getContentResolver().query(TableChat.CONTENT_URI, projection,
                selection, selectionArgs, null);

        boolean exists = cursor != null && cursor.getCount() > 0;
        if (cursor != null) {
            cursor.close();
        }
        return exists;
    }

    /**
     * The caller is expected to have run isExist first; this method inserts without checking.
     */
    public static void insertMessage(Context context, ChatModel chatModel) {
        ContentValues values = new ContentValues();
        values.put("pear_id", chatModel.getPearId());
        values.put("message", chatModel.getMessage());
        values.put("time", chatModel.getMessageTime());
        values.put("message_type", chatModel.getMessageType());
        // An incoming message is stored as seen (1) only while SupportActivity.IS_SEEN is true.
        // Every other case, outgoing messages included, is stored as 0 and broadcasts the change
        // action before the insert.
        if (SupportActivity.IS_SEEN &&
                (chatModel.getMessageType() == 2L)) {
            values.put("is_seen", 1);
        } else {
            values.put("is_seen", 0);
            context.sendBroadcast(new Intent("com.renvenor.app.ROAMINGSTATUSCHANGE"));
        }
        Uri uri = context.getContentResolver().insert(TableChat.CONTENT_URI, values);
        Logger.logDebug(4, TAG, "uri:" + uri);
    }

    /**
     * Returns true when at least one row with that _id was removed.
     */
    public static boolean deleteMessage(Context context, long id) {
        boolean status = false;
        String selection = "_id=?";
        String[] selectionArgs = {id + ""};
        status = context.getContentResolver().delete(TableChat.CONTENT_URI, selection,
                selectionArgs) > 0;
        return status;
    }

    /**
     * The argument is treated as a file system path, not a content URI. The result is false when
     * nothing was deleted, for example when the file is missing.
     */
    public static boolean deleteImage(Context context, String androidImageUri) {
        File fdelete = new File(androidImageUri);
        return fdelete.delete();
    }

    public static ChatModel getMessage(long id) {
        ChatModel messageModel = null;
        return messageModel;
    }


    /**
     * Push messages carry their own timestamp, so a payload delivered twice is stored once.
     */
    public static void receiveGCMMessage(Context context, String message, long time) {
        ChatModel chatModel;
        Logger.logDebug(5, TAG, "GCM chat message");
        Logger.logDebug(5, TAG, "Timestamp : " + time +
                " Message : " + message);
        chatModel = SupportUtils.createReceivingMessage(context, time, message);
        if (!SupportUtils.isExist(context, String.valueOf(time))) {
            SupportUtils.insertMessage(context, chatModel);
        }
    }

    /**
     * Expects lines where index 1 is "key=timestamp", index 2 is "key=text" and any later lines
     * continue the text; index 0 is not read. For example {"x", "t=1500", "m=a=b", "c"} stores
     * time 1500 with text "a=b" followed by a newline and "c".
     */
    public static void receiveInstantMessage(Context context, String[] msgBody) {

        Logger.logDebug(5, TAG, "Instant chat message");
        if (msgBody == null || msgBody.length < 3 || msgBody[1] == null || msgBody[2] == null) {
            Logger.logInfo(5, TAG, "Instant chat message has unexpected format");
            return;
        }
        String tStamps = msgBody[1];
        // Only the token after the first '=' is parsed, so "t=15=3" gives 15.
        String[] msgTokens = tStamps.split("=");
        if (msgTokens.length < 2) {
            Logger.logInfo(5, TAG, "Instant chat message has no timestamp");
            return;
        }
        long time;
        try {
            time = Long.valueOf(msgTokens[1]);
        } catch (NumberFormatException e) {
            Logger.logInfo(5, TAG, "Instant chat message has invalid timestamp");
            return;
        }

        String messageLine = msgBody[2];
        msgTokens = messageLine.split("=", 2);
        if (msgTokens.length < 2) {
            Logger.logInfo(5, TAG, "Instant chat message has no message text");
            return;
        }
        // Everything after the first '=' is the text, '=' included.
        String message = msgTokens[1];

        Logger.logDebug(5, TAG, "Instant Timestamp : " + time +
                "  Message Before: " + message);

        // Each extra line is appended after a newline, in order.
        for (int i = 3; i < msgBody.length; i++) {
            message += "\n" + msgBody[i];
        }

        Logger.logDebug(5, TAG, "Instant Timestamp : " + time +
                "  Message After: " + message);

        ChatModel chatModel = SupportUtils.createReceivingMessage(context, time, message);
        // Deduplicated by timestamp like the push path, so the same message arriving by both
        // routes is stored once.
        if (!SupportUtils.isExist(context, String.valueOf(time))) {
            SupportUtils.insertMessage(context, chatModel);
        }

    }

    /**
     * Only builds a file URI named by the current millisecond with a .jpg suffix inside the app
     * directory. No file is created here.
     */
    public static Uri uriOfCapturedImage(Context context) {

        long currentTime = System.currentTimeMillis();
        String fileName = currentTime + ".jpg";
        String local = AppUtils.createAppDir(context);
        File fl = new File(local, fileName);
        return (Uri.fromFile(fl));
    }

    /**
     * Sends the message in parts of at most 160 characters, splitting after
     * a space, period, comma or slash where possible.
     */
    public static void sendMessage(Context context, String pearId, String message) {
        // A message of 160 characters or fewer skips the loop and goes out in one part; an empty
        // message is still sent once as an empty part.
        int length = message.length();
        int offset = 0;
        int index = 160;
        int lastIndex = 0;
        // Each pass scans back from the 160th character past the last cut for a space, period, comma or
        // slash and cuts just after it. With no delimiter found, the cut falls exactly 160
        // characters on. For 400 characters with no delimiter, the parts are 160, 160 and 80
        // characters.
        while (index < length) {
            char tempCharacter = message.charAt(--index);
            // The scan stops at lastIndex without testing whether index has reached it, so a
            // delimiter sitting exactly at lastIndex leads to the full 160-character cut.
            while (index > lastIndex && tempCharacter != ' ' && tempCharacter != '.'
                    && tempCharacter != ',' && tempCharacter != '/') {
                index--;
                tempCharacter = message.charAt(index);
            }
            // no delimiter since the last split: cut at the maximum length
            int splitIndex = index > lastIndex ? index + 1 : lastIndex + 160;
            SupportUtils.sendInstantMessage(context, pearId, message.substring(lastIndex, splitIndex));
            index = splitIndex + 160;
            offset++;
            lastIndex = splitIndex;
        }
        // Whatever follows the last cut, 160 characters or fewer, is sent as the final part.
        SupportUtils.sendInstantMessage(context, pearId, message.substring(lastIndex, length));
    }

    public static void clearNotifications(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels only the support message notification that showNotification posts.
        mNotificationManager.cancel(Constant.SUPPORT_MESSAGE_NOTIFICATION_ID);
    }

    public static void clearAllChat(Context context) {
        // A null selection deletes every chat row of both types.
        int rows = context.getContentResolver().delete(TableChat.CONTENT_URI, null, null);
        Logger.logDebug(5, TAG, "all chats deleted :" + rows);
    }

    /**
     * Returns true when ScheduleModel reports the same year, month and day for both values; no
     * other fields are compared.
     */
    public static boolean compareDate(long dt1, long dt2) {
        ScheduleModel model1 = new ScheduleModel(dt1);
        ScheduleModel model2 = new ScheduleModel(dt2);

        return model1.getYear() == model2.getYear()
                && model1.getMonth() == model2.getMonth()
                && model1.getDay() == model2.getDay();
    }

    public static void copy(String fromSource, String toDestination) throws IOException {
        // Delegates to the chat SDK's FileUtils, and its IOException reaches the caller.
        FileUtils.copy(fromSource, toDestination);
    }

    /**
     * Reads the MediaStore DATA column for the URI. getColumnIndexOrThrow throws
     * IllegalArgumentException when the provider lacks that column.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(uri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
