/*
 * Builds a two-button modal dialog from the dialog_yes_no layout with the given title, message and
 * button labels, stretched to full window width. The caller wires each button through its setter,
 * and because the dialog cannot be cancelled, those listeners decide when it closes.
 */
package com.renvenor.app.Utility;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.renvenor.app.R;

public class DialogYesNo extends Dialog{
    Button yesButton,noButton;
    private static final String TAG = "DialogYesNo";

    private Context context;
    public DialogYesNo(Context context,String title,String content,String yesText,String noText) {
        super(context);
        this.context = context;
        setContentView(R.layout.dialog_yes_no);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        TextView titleView = (TextView) findViewById(R.id.textTitleContent);
        TextView contentView = (TextView) findViewById(R.id.textMessageContent);
        yesButton = (Button) findViewById(R.id.buttonYes);
        noButton = (Button) findViewById(R.id.buttonNo);

        titleView.setText(title);
        contentView.setText(content);
        yesButton.setText(yesText);
        noButton.setText(noText);

        // Back presses and outside touches are ignored, so one of the button listeners must
        // dismiss the dialog.
        setCancelable(false);
    }

    /**
     * The listener replaces any earlier one; without one, tapping No does nothing.
     */
    public void setNoClickListener(View.OnClickListener listener){
        noButton.setOnClickListener(listener);
    }

    public void setYesClickListener(View.OnClickListener listener){
        yesButton.setOnClickListener(listener);
    }
}
