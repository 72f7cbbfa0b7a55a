/*
 * Shows one chat image full screen and lets the user delete it. The chat row id arrives in the
 * CHAT_ID extra. onCreate looks up that row, reads the image path from its message column and
 * decodes the file into the ImageView. The delete menu action asks for confirmation, then removes
 * the chat row and then the image file, and closes the screen.
 */
package com.renvenor.app.support;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.renvenor.app.R;
import com.renvenor.app.Utility.DialogYesNo;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.database.tables.TableChat;

import java.io.File;

public class ImageViewActivity extends AppCompatActivity
{
    public static final String TAG = "ImageViewActivity";
    /**
     * Intent extra key for the chat row _id. A missing extra reads as -1, and the activity then
     * finishes at once.
     */
    public static final String CHAT_ID = "chat_id";
    long chatId;
    ImageView chatImageView;
    /**
     * Set by showPic only when the row is found. delete later removes the file at this path, so it
     * stays null if no row matched.
     */
    String imagePath;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);

        Toolbar toolbar = (Toolbar)findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setElevation(0);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        chatImageView = (ImageView) findViewById(R.id.chatPic);
        ColorDrawable colorDrawable
                = new ColorDrawable(Color.BLACK);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(colorDrawable);
        // setStatusBarColor exists only from Lollipop onward, and the color is drawn only when the
        // system-bar-background flag is set.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);

        }
        chatId = getIntent().getLongExtra(CHAT_ID,-1);
        Logger.logDebug(5,TAG,"chatId:"+chatId);
        if(chatId != -1)
        {
            showPic(chatId);
        }
        else
        {
            finish();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflates the menu_history_clear menu. Its action_delete_all item deletes this one image.
        getMenuInflater().inflate(R.menu.menu_history_clear, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        Logger.logDebug(Log.INFO,TAG,"id:"+id);
        switch (id)
        {
            case R.id.action_delete_all:
                delete(chatId);
                break;
        }
        // Every item, the delete action included, also goes to the superclass handler.
        return super.onOptionsItemSelected(item);
    }
    private void showPic(long id)
    {
        Logger.logDebug(5, TAG,"showPic");
        // The id is bound as a selection argument. Only the message column, which holds the file
        // path, is fetched.
        Cursor picCursor = getContentResolver().query(TableChat.CONTENT_URI,new String[]{"message"}, "_id=?", new String[]{id + ""}, null);
        if (picCursor != null && picCursor.getCount() != 0)
        {
            picCursor.moveToFirst();
            imagePath = picCursor.getString(picCursor.getColumnIndex("message"));
            File imgFile = new File(imagePath);
            // If the file no longer exists, the ImageView stays empty and the screen stays open.
            if (imgFile.exists())
            {
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                chatImageView.setImageBitmap(myBitmap);
            }
        }
        // The cursor is closed whether or not a row was found.
        if (picCursor != null)
        {
            picCursor.close();
        }
    }
    private void delete(final long chatId)
    {
        Logger.logDebug(Log.INFO,TAG,"action_clear_all");
        final DialogYesNo dialog = new DialogYesNo(this,getString(R.string.delete_image)+"?",getString(R.string.msg_delete_image),getString(R.string.txt_delete),getString(R.string.cancel));
        dialog.setYesClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Removes the row first and then the file at imagePath. deleteCount is 0 if the
                // row was already gone, and the screen finishes either way.
                int deleteCount = getContentResolver().delete(TableChat.CONTENT_URI,"_id=?",new String[]{chatId+""});
                //delete image corrosponds to chat message.
                SupportUtils.deleteImage(ImageViewActivity.this,imagePath);
                Logger.logDebug(Log.INFO,TAG,"deleteCount:"+deleteCount);
                dialog.dismiss();
                finish();
            }
        });
        dialog.setNoClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
