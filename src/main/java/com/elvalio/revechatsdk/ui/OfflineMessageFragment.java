/*
 * Collects a name, email, subject and message from the visitor and submits them as an offline
 * message through ChatApi. onCreateView inflates the form, prefills name and email from ReveChat's
 * visitor info and shows the header passed under TITLE_MESSAGE. onClick then checks connectivity,
 * validates the fields and builds an OfflineMessageForm. When the send call reports success, it
 * clears subject and message and stores a local copy through ChatUtils.
 */
package com.elvalio.revechatsdk.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.revechatsdk.R;
import com.elvalio.revechatsdk.Utility.Logger;
import com.elvalio.revechatsdk.Utility.ReveChat;
import com.elvalio.revechatsdk.Utility.Utils;
import com.elvalio.revechatsdk.form.OfflineMessageForm;
import com.elvalio.revechatsdk.visitor.VisitorInfo;

public class OfflineMessageFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "OfflineMessageSendingDialog";
    private Button buttonSend;
    /**
     * Argument key for the header text; ReveChatActivity's handler fills it when it opens this
     * screen for offline or declined chats.
     */
    public static final String TITLE_MESSAGE = "title_message";
    TextView titleText;
    EditText nameInput, emailInput, messageInput, subjectInput;

    public OfflineMessageFragment() {
    }

    public static final boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonSend) {
            // The connectivity gate applies only under ReveChatActivity; under any other host the
            // form goes straight to validation and sending.
            if (getActivity() instanceof ReveChatActivity) {
                ReveChatActivity activity = (ReveChatActivity) getActivity();
                if (!Utils.isInternetAvailable(getActivity())) {
                    activity.displaySnackBar(getString(R.string.revechatsdk_no_internet));
                    return;
                } else if (activity.socketFailureCounter > 0) {
                    activity.displaySnackBar(getString(R.string.revechatsdk_connection_problem));
                    return;
                }
            }
            // Every field is trimmed before the checks, so input of only spaces counts as blank.
            String subject = subjectInput.getText().toString().trim();
            Logger.logDebug(TAG, "subject:" + subject);
            String message = messageInput.getText().toString().trim();
            Logger.logDebug(TAG, "Message:" + message);
            String name = nameInput.getText().toString().trim();
            Logger.logDebug(TAG, "Name:" + name);
            String email = emailInput.getText().toString().trim();
            Logger.logDebug(TAG, "Email:" + email);
            // Email is validated only once subject, message and name are all non-empty, so each
            // click shows at most one toast for the first problem found.
            if (subject.isEmpty() || message.isEmpty() || name.isEmpty()) {
                Toast.makeText(getActivity(), getString(R.string.revechatsdk_field_blank), Toast.LENGTH_SHORT).show();
            } else if (!isValidEmail(email)) {
                Toast.makeText(getActivity(), getString(R.string.revechatsdk_field_email), Toast.LENGTH_SHORT).show();
            } else {
                final OfflineMessageForm form = new OfflineMessageForm();
                form.setVisitorName(name);
                form.setVisitorEmail(email);
                // The contact comes from the stored visitor info, not from anything typed in this
                // form.
                form.setContact(ReveChat.getVisitorInfo().getContact());
                form.setSubject(subject);
                form.setMessage(message);
                boolean result = ChatApi.proceedToSendOfflineMessage(form);
                // Name and email are left as entered. The sent text is also recorded locally as a
                // ChatModel of type 1 stamped with the current time.
                if (result) {
                    // clear the message input
                    subjectInput.setText("");
                    messageInput.setText("");
                    Toast.makeText(getActivity(), getString(R.string.revechatsdk_msg_sent), Toast.LENGTH_SHORT).show();
                    ChatModel model = new ChatModel(message, System.currentTimeMillis(), 1);
                    ChatUtils.insertMessage(getContext(), model);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.revechatsdk_msg_not_sent), Toast.LENGTH_SHORT).show();

                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.revechatsdk_title_offline_window));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.revechatsdk_fragment_offline_msg, container, false);

        this.nameInput = ((EditText) view.findViewById(R.id.editTextName));
        this.emailInput = ((EditText) view.findViewById(R.id.editTextEmail));
        this.messageInput = ((EditText) view.findViewById(R.id.editTextMessage));
        this.subjectInput = ((EditText) view.findViewById(R.id.editTextSubject));
        this.titleText = ((TextView) view.findViewById(R.id.textTitleContent));

        // Without arguments the title view keeps the text from the layout.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            String titleMessage = bundle.getString(TITLE_MESSAGE);
            Logger.logDebug(TAG, "titleMessage:" + titleMessage);
            titleText.setText(titleMessage);
        }

        this.buttonSend = ((Button) view.findViewById(R.id.buttonSend));
        this.buttonSend.setOnClickListener(this);

        // Display the user name and email address of the visitor if available
        final VisitorInfo visitorInfo = ReveChat.getVisitorInfo();
        this.nameInput.setText(visitorInfo.getName());
        this.emailInput.setText(visitorInfo.getEmail());

        return view;

    }
}
