/*
 * Confirmation dialog that fills a layout with a title, a message and two button labels. Callers
 * attach their own click handlers to each button after construction.
 */
package com.elvalio.revechatsdk.Utility;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvalio.revechatsdk.R;

public class DialogYesNo extends Dialog{

    private static final String TAG = "DialogYesNo";
    private Context context;
    Button yesButton, noButton;

    /**
     * When isOfflineMessageNotEmpty is false, the yes button is hidden and only the no button is
     * shown.
     */
    public DialogYesNo(Context context, String title, String description, String yes, String no, boolean isOfflineMessageNotEmpty) {
        super(context);
        this.context = context;
        setContentView(R.layout.revechatsdk_dialog_confirmation);
        // The transparent window background lets the layout's own shape show instead of the
        // default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView textViewTitle = (TextView)findViewById(R.id.textTitleContent);
        TextView textViewDescri = (TextView) findViewById(R.id.textMessageContent);
        yesButton = (Button)findViewById(R.id.buttonYes);
        noButton = (Button)findViewById(R.id.buttonNo);

        textViewTitle.setText(title);
        textViewDescri.setText(description);
        yesButton.setText(yes);
        noButton.setText(no);

        if (!isOfflineMessageNotEmpty)
            yesButton.setVisibility(View.GONE);

        // Back presses and touches outside the window do not dismiss the dialog.
        setCancelable(false);
    }

    /**
     * This replaces any earlier listener; clicking a button does not dismiss the dialog by itself.
     */
    public void setNoClickListener(View.OnClickListener onClickListener){
        noButton.setOnClickListener(onClickListener);
    }

    public void setYesClickListener(View.OnClickListener onClickListener){
        yesButton.setOnClickListener(onClickListener);
    }
}
