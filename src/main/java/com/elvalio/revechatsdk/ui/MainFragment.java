package com.elvalio.revechatsdk.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvalio.revechatsdk.R;

/**
 * The start screen of ReveChatActivity. Its "fragment_message" says what to show: 1 online, so it
 * connects (ChatApi.init) and waits; 2 no internet; 3 waiting in the queue at "queue_no"; 4 the
 * connection dropped while the activity reconnects.
 */
public class MainFragment extends Fragment {

    private static final int MESSAGE_ONLINE = 1;
    private static final int MESSAGE_NO_INTERNET = 2;
    private static final int MESSAGE_QUEUE = 3;
    private static final int MESSAGE_CONNECTION_DROPPED = 4;

    private TextView statusText;
    private ProgressBar progressBar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.revechatsdk_fragment_main, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.revechatsdk_title_chat_window));
        statusText = (TextView) view.findViewById(R.id.statusText);
        progressBar = (ProgressBar) view.findViewById(R.id.statusProgressBar);

        if (getArguments() != null) {
            onNewData(getArguments());
        }
        return view;
    }

    public void onNewData(Bundle bundle) {
        switch (bundle.getInt("fragment_message")) {
            case MESSAGE_ONLINE:
                statusText.setText(getString(R.string.revechatsdk_connecting));
                progressBar.setVisibility(View.VISIBLE);
                ChatApi.init(getActivity());
                break;
            case MESSAGE_NO_INTERNET:
                statusText.setText(getString(R.string.revechatsdk_no_internet));
                progressBar.setVisibility(View.GONE);
                break;
            case MESSAGE_QUEUE:
                statusText.setText(getString(R.string.revechatsdk_queue_message, bundle.getInt("queue_no")));
                progressBar.setVisibility(View.VISIBLE);
                break;
            case MESSAGE_CONNECTION_DROPPED:
                statusText.setText(getString(R.string.revechatsdk_connection_problem));
                progressBar.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
}
