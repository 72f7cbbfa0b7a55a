/*
 * Hosts the chat screens in one container and turns chat events into screen changes and reconnect
 * attempts. Events arrive as Messages on the static uiHandler, whose callback is handleMessage.
 * Screen switches are sent as Bundles to FragmentTransactionHandler, which swaps MainFragment,
 * ChatFragment or OfflineMessageFragment into R.id.container. Connectivity broadcasts,
 * socket-closed events and a 10-second Timer drive connect() and reconnect(), with
 * socketFailureCounter counting failures until SOCKET_OPEN resets it. Flags set by back presses
 * and lifecycle callbacks, such as isChatClosedManually, closeSocketOnBackPress and isScreenOn,
 * decide whether a closed socket ends the chat or is reopened.
 */
package com.elvalio.revechatsdk.ui;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.elvalio.revechatsdk.R;
import com.elvalio.revechatsdk.Utility.Logger;
import com.elvalio.revechatsdk.Utility.PauseHandler;
import com.elvalio.revechatsdk.Utility.ReveChat;
import com.elvalio.revechatsdk.Utility.Utils;
import com.elvalio.revechatsdk.chat.ChatSession;
import com.elvalio.revechatsdk.connection.ConnectionManager;
import com.elvalio.revechatsdk.connection.ConnectionState;
import com.elvalio.revechatsdk.message.ChatMessage;
import com.elvalio.revechatsdk.storage.AppSharedPreferences;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This is the main activity, provides the entry point and encapsulates the fragments
 */
public class ReveChatActivity extends AppCompatActivity implements Handler.Callback {

    private static final String TAG = "ReveChatActivity";
    private RelativeLayout parentLayout;
    /**
     * Set in onCreate and cleared in onDestroy, so anything posting through it must allow for null
     * outside that window. Its messages are handled by handleMessage.
     */
    public static Handler uiHandler;

    /**
     * Static, so it reflects whichever instance last ran onResume or onPause.
     */
    public static boolean IS_VISIBLE = false;
    /**
     * Starts true, so a broadcast that finds the network up does nothing. Only an
     * offline-to-online change calls connect().
     */
    public boolean isOnline = true;
    /**
     * Never read or written in the methods below.
     */
    private boolean isChatClosedByVisitor = false;
    private boolean closeSocketOnBackPress = false;
    private FrameLayout containerLayout;
    private Snackbar snackbar;
    /**
     * Set only by onBackPressed. SOCKET_CLOSED and FEEDBACK_FORM then end the chat instead of
     * reconnecting.
     */
    boolean isChatClosedManually = false;
    boolean isActivityDestroyed = false;
    /**
     * Incremented by reconnect() and reset to zero on SOCKET_OPEN. OfflineMessageFragment refuses
     * to send while it is above zero.
     */
    public int socketFailureCounter = 0;
    /**
     * Captured in onPause and forced true in onResume. A socket that closes while the screen was
     * off is not reopened.
     */
    boolean isScreenOn;
    private NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver();
    private final Timer reconnectTimer = new Timer();
    /**
     * Acts only when the activity is alive, the network is up and the WebSocket state is
     * DISCONNECTED; in any other case the call does nothing. If MainFragment is showing, it
     * receives fragment_message 1 through onNewData. Otherwise a reconnecting snackbar appears and
     * ChatApi.init starts the connection.
     */
    private void connect() {
        if (!isActivityDestroyed && Utils.isInternetAvailable(ReveChatActivity.this) &&
                ConnectionManager.INSTANCE.getCurrentWebSocketConnectionState() == ConnectionState.DISCONNECTED) {
            Logger.logDebug(TAG, "Reconnecting");
            Fragment fragment = getVisibleFragment();
            if (fragment instanceof MainFragment) {
                Bundle bundle = new Bundle();
                bundle.putInt("fragment_message", 1);
                ((MainFragment) fragment).onNewData(bundle);
            } else {
                displaySnackBar(getString(R.string.revechatsdk_reconnecting));
                ChatApi.init(ReveChatActivity.this);
            }
        }
    }

    /**
     * Returns whatever fragment occupies R.id.container, or null before the first transaction has
     * run.
     */
    private Fragment getVisibleFragment() {
       return getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Without network it only logs and leaves the counter unchanged. The first failure since the
     * last open connects at once. From the second on, connect() is scheduled 10000 ms later on the
     * Timer thread and passed back through runOnUiThread, because it touches views and fragments.
     * For example, two SOCKET_CLOSED events with no open between them give count 1 (immediate) and
     * then 2 (delayed).
     */
    private void reconnect() {
        if (!Utils.isInternetAvailable(this)) {
            Logger.logDebug(TAG, "Internet not available");
        } else {
            socketFailureCounter++;
            if (socketFailureCounter == 1) {
                connect();
            } else if (!isActivityDestroyed) {
                Logger.logDebug(TAG, "Will Reconnect after 10 second");
                reconnectTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                connect();
                            }
                        });
                    }
                }, 10000);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logDebug(TAG, "onCreate");

        setContentView(R.layout.revechatsdk_activity_chat);
        parentLayout = (RelativeLayout) findViewById(R.id.parentLayout);
        containerLayout = (FrameLayout) findViewById(R.id.container);
        containerLayout.setVisibility(View.VISIBLE);

        Logger.logDebug(TAG, "Application_id:com.elvalio.revechatsdk");
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);


        getSupportActionBar().setTitle(getString(R.string.revechatsdk_title_chat_window));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setElevation(0);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                onBackPressed();

            }
        });

        // Handler(Callback) binds to the looper of the calling main thread and routes every
        // message to handleMessage.
        uiHandler = new Handler(this);
        // The first screen is MainFragment, given fragment_message 1 when the network is available
        // and 2 when it is not.
        startFragment();


        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and unregistered in onDestroy; the two calls must stay paired across
        // these callbacks.
        registerReceiver(networkChangeReceiver, filter);



        // Paired with destroy() in onDestroy, while pause() and resume() follow onPause and
        // onResume.
        fragmentTransactionHandler.onCreate(this);
        isOnline = true;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Logger.logDebug(TAG, "OnActivityResult");

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // After the normal back handling, closeSocketOnBackPress (set once the agent ended the
        // chat, a request was declined or the offline screen was shown) marks the chat as closed
        // manually and closes the socket.
        super.onBackPressed();
        Logger.logDebug(TAG, "onBackPressed");
        if (closeSocketOnBackPress) {
            isChatClosedManually = true;
            ChatApi.close();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.logDebug(TAG, "onDestroy");
        // A reconnect task already queued to the UI thread still calls connect(), which then
        // returns at once because this flag is set.
        isActivityDestroyed = true;
        reconnectTimer.cancel();
        unregisterReceiver(networkChangeReceiver);
        // Clearing the static field stops it from holding this destroyed activity's handler.
        ReveChatActivity.uiHandler = null;
        fragmentTransactionHandler.destroy();
    }

    /**
     * Reuses one indefinite Snackbar and only changes its text, so a single bar is shown until
     * SOCKET_OPEN dismisses it. While the bar is up, the ChatFragment input is made unfocusable;
     * SOCKET_OPEN makes it focusable again.
     */
    public void displaySnackBar(String message) {
        Logger.logDebug(TAG, "displaySnackBar");
        if (snackbar == null) {
            snackbar = Snackbar.make(parentLayout, message, Snackbar.LENGTH_INDEFINITE);
        } else {
            snackbar.setText(message);
        }
        if (getVisibleFragment() instanceof ChatFragment) {
            ChatFragment fragment = (ChatFragment) getSupportFragmentManager().findFragmentById(R.id.container);
            fragment.messageInput.setFocusable(false);
        }
        snackbar.show();
    }

    /**
     * Reacts to CONNECTIVITY_ACTION broadcasts. Going offline sets isOnline to false and either
     * passes fragment_message 2 to MainFragment or shows the no-internet snackbar over any other
     * fragment. Nothing is shown while the container is still empty. Coming back online calls
     * connect() only on the false-to-true change. Exceptions are logged and swallowed so a failed
     * check cannot crash the receiver.
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Logger.logDebug(TAG, "onReceive");
            try {
                if (Utils.isInternetAvailable(ReveChatActivity.this)) {
                    Logger.logDebug(TAG, "online true");
                    if (!isOnline) {
                        isOnline = true;
                        connect();
                    }
                } else {
                    Logger.logDebug(TAG, "online false");
                    isOnline = false;
                    Fragment fragment = getVisibleFragment();
                    Logger.logDebug(TAG, "fragment:" + fragment);
                    if (fragment instanceof MainFragment) {
                        Logger.logDebug(TAG, "main fragment visible");
                        final Bundle bundle = new Bundle();
                        bundle.putInt("fragment_message", 2);
                        ((MainFragment) fragment).onNewData(bundle);
                    } else if (fragment != null) {
                        Logger.logDebug(TAG, "main fragment not visible");
                        displaySnackBar(getString(R.string.revechatsdk_no_internet));
                    }
                }
            } catch (Exception e) {
                Logger.logError(TAG, e.getMessage());
            }
        }
    }

    /**
     * The initial MainFragment goes through the handler rather than a direct commit; its bundle
     * carries both FRAGMENT_TYPE and fragment_message.
     */
    private void startFragment() {
        final Bundle bundle = new Bundle();
        final Message message = new Message();
        bundle.putInt(FragmentTransactionHandler.FRAGMENT_TYPE, FragmentTransactionHandler.FRAGMENT_START_FRAGMENT);
        if (Utils.isInternetAvailable(this)) {
            bundle.putInt("fragment_message", 1);
        } else {
            bundle.putInt("fragment_message", 2);
        }
        message.setData(bundle);
        fragmentTransactionHandler.sendMessage(message);
    }

    /**
     * Maps FRAGMENT_TYPE in a Message's data to a new fragment and replaces whatever is in
     * R.id.container. A missing key reads as 0, which like any unknown type makes no transaction.
     */
    private static class FragmentTransactionHandler extends PauseHandler {

        public static final String FRAGMENT_TYPE = "fragment_type";
        public static final int FRAGMENT_CHAT = 1;
        public static final int FRAGMENT_OFFLINE_MESSAGE = 2;
        public static final int FRAGMENT_START_FRAGMENT = 3;

        @Override
        protected final void handleActivityMessage(FragmentActivity activity, Message msg) {
            Fragment fragment = null;
            Bundle bundle = msg.getData();

            switch (bundle.getInt(FRAGMENT_TYPE)) {
                case FRAGMENT_CHAT:
                    fragment = new ChatFragment();
                    break;
                case FRAGMENT_OFFLINE_MESSAGE:
                    fragment = new OfflineMessageFragment();
                    // FRAGMENT_TYPE is removed, so the offline fragment's arguments carry only the
                    // title. MainFragment instead receives the whole bundle, type key included.
                    bundle.remove(FRAGMENT_TYPE);
                    Logger.logDebug(TAG, "titleMessage:" + bundle.getString(OfflineMessageFragment.TITLE_MESSAGE));
                    fragment.setArguments(bundle);
                    break;
                case FRAGMENT_START_FRAGMENT:
                    Logger.logDebug(TAG, "FRAGMENT_START_FRAGMENT");
                    fragment = new MainFragment();
                    fragment.setArguments(bundle);
                    break;
                default:
                    break;
            }

            if (fragment != null) {
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, fragment);
                // commit is asynchronous, so getVisibleFragment can still return the previous
                // fragment right after this call.
                transaction.commit();
            }
        }

    }

    private FragmentTransactionHandler fragmentTransactionHandler = new FragmentTransactionHandler();


    /**
     * Values of Message.what handled by handleMessage; any other value makes it return false.
     */
    public class MSG_TYPE {
        public static final int PRECHAT_FORM = 1;
        public static final int CHAT_INITIATE_INTERFACE = 2;
        public static final int CHATTING_INTERFACE = 3;
        public static final int FEEDBACK_FORM = 4;
        public static final int QUEUE_INTERFACE = 5;
        public static final int CHAT_REQUEST_DECLINED = 6;
        public static final int VISITOR_MESSAGE = 7;
        public static final int AGENT_MESSAGE = 8;
        public static final int OFFLINE_INTERFACE = 9;
        public static final int SHOW_AGENT_TYPING = 10;
        public static final int HIDE_AGENT_TYPING = 11;
        public static final int CHAT_TRANSFERRED = 12;
        public static final int SOCKET_CLOSED = 13;
        public static final int CHAT_REQUEST_ACCEPTED = 14;
        public static final int SOCKET_OPEN = 15;
    }


    @Override
    protected void onPause() {
        super.onPause();

        fragmentTransactionHandler.pause();
        IS_VISIBLE = false;

        // isInteractive exists from API 20 (KITKAT_WATCH), and older releases fall back to
        // isScreenOn.
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            isScreenOn = powerManager.isInteractive();
        } else {
            isScreenOn = powerManager.isScreenOn();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        fragmentTransactionHandler.resume();
        IS_VISIBLE = true;


        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Showing the chat cancels every notification this app has posted.
        notificationManager.cancelAll();
        isScreenOn = true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        Logger.logDebug(TAG, "handleMessage:");
        switch (msg.what) {

            case MSG_TYPE.PRECHAT_FORM:
                Logger.logDebug(TAG, "PRECHAT_FORM");
                // The visitor id is saved only when none is stored yet, so an existing id is never
                // overwritten.
                if (AppSharedPreferences.getVisitorId(this) == null) {
                    AppSharedPreferences.saveVisitorId(this, ReveChat.getVisitorInfo().getVisitorId());
                }
                // No chat is requested while the offline form is showing.
                if (!(getVisibleFragment() instanceof OfflineMessageFragment)) {
                    ChatApi.proceedToRequestChat();
                }
                break;

            // Both this case and CHATTING_INTERFACE switch to a fresh ChatFragment.
            case MSG_TYPE.CHAT_INITIATE_INTERFACE:
                Logger.logDebug(TAG, "CHAT_INITIATE_INTERFACE");
                final Bundle screenBundle = new Bundle();
                final Message message = new Message();
                screenBundle.putInt(FragmentTransactionHandler.FRAGMENT_TYPE, FragmentTransactionHandler.FRAGMENT_CHAT);
                message.setData(screenBundle);
                fragmentTransactionHandler.sendMessage(message);
                break;

            case MSG_TYPE.CHATTING_INTERFACE:
                Logger.logDebug(TAG, "CHATTING_INTERFACE");
                final Bundle bundle = new Bundle();
                final Message message1 = new Message();
                bundle.putInt(FragmentTransactionHandler.FRAGMENT_TYPE, FragmentTransactionHandler.FRAGMENT_CHAT);
                message1.setData(bundle);
                fragmentTransactionHandler.sendMessage(message1);
                break;
            case MSG_TYPE.FEEDBACK_FORM:
                Logger.logDebug(TAG, "FEEDBACK_FORM");
                // Since only onBackPressed sets isChatClosedManually, this branch means the
                // visitor left: the activity finishes and the socket is closed. Otherwise the
                // agent ended the chat, so a type 4 note is stored and the send area hidden.
                // closeSocketOnBackPress is also set so the next back press closes the socket.
                if (isChatClosedManually) {
                    finish();
                    Logger.logDebug(TAG, "Closing socket");
                    ChatApi.close();
                } else {
                    Logger.logDebug(TAG, "CHAT CLOSED BY AGENT ");
                    closeSocketOnBackPress = true;

                    ChatModel chatModel = new ChatModel(getString(R.string.revechatsdk_agent_left_chat), System.currentTimeMillis(), 4);
                    ChatUtils.insertMessage(this, chatModel);
                    supportInvalidateOptionsMenu();
                    final Fragment visibleFragment = getVisibleFragment();
                    if (visibleFragment != null) {
                        if (visibleFragment instanceof ChatFragment) {
                            ChatFragment chatFragment = (ChatFragment) visibleFragment;
                            chatFragment.hideSendMessageLayout();
                        }
                    }
                }

                ChatFragment.scrollListToBottom = true;
                break;

            case MSG_TYPE.QUEUE_INTERFACE:
                Logger.logDebug(TAG, "QUEUE_INTERFACE");
                // A positive queue number shows MainFragment (type 3 is FRAGMENT_START_FRAGMENT)
                // with fragment_message 3 and queue_no. Zero or less opens the offline form with
                // the decline header. For example, queueNo 2 gives MainFragment with queue_no 2.
                int queueNo = ChatSession.INSTANCE.getQueueNo();
                if (queueNo > 0) {
                    final Bundle messageBundle = new Bundle();
                    messageBundle.putInt(FragmentTransactionHandler.FRAGMENT_TYPE, 3);
                    messageBundle.putInt("fragment_message", 3);
                    messageBundle.putInt("queue_no", queueNo);
                    final Message queueMessage = new Message();
                    queueMessage.setData(messageBundle);
                    fragmentTransactionHandler.sendMessage(queueMessage);
                } else {

                    final Bundle offlineBundle = new Bundle();
                    offlineBundle.putInt(FragmentTransactionHandler.FRAGMENT_TYPE, FragmentTransactionHandler.FRAGMENT_OFFLINE_MESSAGE);
                    offlineBundle.putString(OfflineMessageFragment.TITLE_MESSAGE, getString(R.string.revechatsdk_header_offline_window_decline));
                    final Message offlineMessage = new Message();
                    offlineMessage.setData(offlineBundle);
                    fragmentTransactionHandler.sendMessage(offlineMessage);
                }

                break;

            case MSG_TYPE.CHAT_REQUEST_DECLINED:
                Logger.logDebug(TAG, "CHAT_REQUEST_DECLINED");
                final Bundle declineBundle = new Bundle();
                declineBundle.putInt(FragmentTransactionHandler.FRAGMENT_TYPE, FragmentTransactionHandler.FRAGMENT_OFFLINE_MESSAGE);
                declineBundle.putString(OfflineMessageFragment.TITLE_MESSAGE, getString(R.string.revechatsdk_header_offline_window_decline));
                final Message declineMessage = new Message();
                declineMessage.setData(declineBundle);
                fragmentTransactionHandler.sendMessage(declineMessage);
                // After a decline, the next back press closes the socket.
                closeSocketOnBackPress = true;
                break;

            case MSG_TYPE.VISITOR_MESSAGE:
                Logger.logDebug(TAG, "VISITOR_MESSAGE");
                // The cast requires whoever posts VISITOR_MESSAGE to put a ChatMessage in msg.obj;
                // it is converted and stored as an outgoing entry.
                ChatMessage chatMessage = (ChatMessage) msg.obj;
                ChatUtils.insertMessage(this, ChatUtils.createSendingMessage(chatMessage));
                ChatFragment.scrollListToBottom = true;
                supportInvalidateOptionsMenu();
                break;

            case MSG_TYPE.AGENT_MESSAGE:
                Logger.logDebug(TAG, "AGENT_MESSAGE");
                supportInvalidateOptionsMenu();
                ChatUtils.playSound(this);
                break;

            case MSG_TYPE.OFFLINE_INTERFACE:

                Logger.logDebug(TAG, "OFFLINE_INTERFACE");
                final Bundle bundle3 = new Bundle();
                bundle3.putInt(FragmentTransactionHandler.FRAGMENT_TYPE, FragmentTransactionHandler.FRAGMENT_OFFLINE_MESSAGE);
                bundle3.putString(OfflineMessageFragment.TITLE_MESSAGE, getString(R.string.revechatsdk_header_offline_window));
                final Message message3 = new Message();
                message3.setData(bundle3);
                fragmentTransactionHandler.sendMessage(message3);
                // Same back-press rule as a decline, but with the plain offline header.
                closeSocketOnBackPress = true;
                break;

            case MSG_TYPE.SHOW_AGENT_TYPING:
                Logger.logDebug(TAG, "SHOW_AGENT_TYPING");
                getSupportActionBar().setSubtitle(getString(R.string.revechatsdk_agent_typing));
                break;

            case MSG_TYPE.HIDE_AGENT_TYPING:
                Logger.logDebug(TAG, "HIDE_AGENT_TYPING");
                getSupportActionBar().setSubtitle("");
                break;

            case MSG_TYPE.CHAT_TRANSFERRED:
                Logger.logDebug(TAG, "CHAT_TRANSFERRED");
                break;

            case MSG_TYPE.SOCKET_CLOSED:
                Logger.logDebug(TAG, "SOCKET_CLOSED");
                Logger.logDebug(TAG, "isChatClosedManually:" + isChatClosedManually);


                // No reconnect happens when the visitor closed the chat or the screen was off at
                // the last onPause; the send area is only hidden. Otherwise MainFragment gets
                // fragment_message 4, or any other screen shows the connection-problem snackbar.
                // reconnect() then counts the failure and reopens the socket.
                if (isChatClosedManually || !isScreenOn) {
                    Logger.logDebug(TAG, "chat closed manually or screen is off");
                    Fragment visibleFragment = getVisibleFragment();
                    if (visibleFragment != null) {
                        if (visibleFragment instanceof ChatFragment) {
                            ChatFragment chatFragment = (ChatFragment) visibleFragment;
                            chatFragment.hideSendMessageLayout();
                        }
                    }
                } else {
                    Fragment fragment = getVisibleFragment();
                    if (fragment instanceof MainFragment) {
                        Bundle bundle2 = new Bundle();
                        bundle2.putInt("fragment_message", 4);
                        ((MainFragment) fragment).onNewData(bundle2);
                    } else {
                        displaySnackBar(getString(R.string.revechatsdk_connection_problem));
                    }
                    reconnect();
                }
                break;

            case MSG_TYPE.CHAT_REQUEST_ACCEPTED:
                Logger.logDebug(TAG, "CHAT_REQUEST_ACCEPTED");
                // Stored as type 4, the same type used for the agent-left note.
                ChatModel chatModel = new ChatModel(getString(R.string.revechatsdk_agent_join_chat), System.currentTimeMillis(), 4);
                ChatFragment.scrollListToBottom = true;
                ChatUtils.insertMessage(this, chatModel);
                ChatFragment.scrollListToBottom = true;
                break;

            case MSG_TYPE.SOCKET_OPEN:
                Logger.logDebug(TAG, "SOCKET_OPEN");
                // An open socket ends the failure run, so the next close reconnects immediately
                // and offline messages can be sent again.
                socketFailureCounter = 0;
                if (snackbar != null) {
                    snackbar.dismiss();
                    if (getVisibleFragment() instanceof ChatFragment) {
                        ChatFragment fragment = (ChatFragment) getSupportFragmentManager().findFragmentById(R.id.container);
                        fragment.messageInput.setFocusable(true);
                    }
                }
                break;
            default:
                return false;
        }
        return true;
    }
}
