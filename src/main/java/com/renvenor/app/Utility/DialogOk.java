/*
 * Builds a one-button modal dialog from the dialog_ok layout with the given title, message and
 * button text, stretched to full window width. The caller attaches the button's action through
 * setOkClickListener.
 */
package com.renvenor.app.Utility;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.renvenor.app.R;

public class DialogOk extends Dialog{
    Button okButton;
    private static final String TAG = "DialogYesNo";

    private Context context;
    public DialogOk(Context context,String title,String content,String okText) {
        super(context);
        this.context = context;
        setContentView(R.layout.dialog_ok);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        TextView titleView = (TextView) findViewById(R.id.textTitleContent);
        TextView contentView = (TextView) findViewById(R.id.textMessageContent);
        okButton = (Button) findViewById(R.id.buttonOk);

        okButton.setText(okText);
        titleView.setText(title);
        contentView.setText(content);

        // Back presses and outside touches do not dismiss the dialog, so the ok listener has to
        // close it itself.
        setCancelable(false);
    }

    /**
     * Without a listener, tapping the button does nothing and the dialog stays open.
     */
    public void setOkClickListener(View.OnClickListener listener){
        okButton.setOnClickListener(listener);
    }
}
