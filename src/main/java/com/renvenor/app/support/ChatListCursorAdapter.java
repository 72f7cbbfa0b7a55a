/*
 * Shows the support chat history from a database cursor in a RecyclerView, choosing a bubble
 * layout for each row and forwarding taps to the SupportActivity given at construction.
 * getItemViewType and onBindViewHolder both move the shared cursor and peek at the previous row,
 * and only binding puts it back on the bound row. Consecutive text messages from the same side get
 * continuation layouts. A date header is shown unless SupportUtils.compareDate reports that a
 * row's time matches the row above. swapCursor replaces the data and refreshes the list.
 */
package com.renvenor.app.support;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenor.app.R;
import com.renvenor.app.Utility.Logger;

import java.io.File;

public class ChatListCursorAdapter extends RecyclerView.Adapter<ChatListCursorAdapter.ViewHolder>{

    /**
     * Must expose the message, message_type, time and _id columns. Every view-type and bind call
     * repositions it.
     */
    Cursor cursor;
    String tag = "ChatListCursorAdapter";
    SupportActivity supportActivity;
    public ChatListCursorAdapter(SupportActivity activity, Cursor cursor)
    {
        this.supportActivity = activity;
        this.cursor = cursor;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        RecyclerView.ViewHolder vh = null;
        View view;
        // Types 5 and 6 come from getItemViewType as the continuation forms of receiving and
        // sending rows. Any other value leaves vh null.
        switch (viewType)
        {
            case ChatModel.TYPE_SENDING:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_support_outgoing_message, viewGroup, false);
                vh = new ViewHolder(view);
                break;
            case ChatModel.TYPE_RECEIVING:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_support_incoming_message, viewGroup, false);
                vh = new ViewHolder(view);
                break;
            case ChatModel.TYPE_IMAGE:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_support_outgoing_image, viewGroup, false);
                vh = new ViewHolder(view);
                break;
            case 5:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_support_re_incoming_message, viewGroup, false);
                vh = new ViewHolder(view);
                break;
            case 6:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_support_re_outgoing_message, viewGroup, false);
                vh = new ViewHolder(view);
                break;
        }

        return (ViewHolder) vh;
    }
    @Override
    public int getItemViewType(int position)
    {
        int type;
        Logger.logDebug(5,tag, "getItemViewType: " + position);
        cursor.moveToPosition(position);
        type = cursor.getInt(cursor.getColumnIndex("message_type"));
        // Looks one row back. A text row with the same type as the row above becomes 5 for
        // receiving or 6 for sending. For types 2, 2, 1, 1, 3 the result is 2, 5, 1, 6, 3. Image
        // rows and the first row keep their raw type. For any position above 0, the cursor is left
        // on the previous row.
        if(position != 0)
        {
            cursor.moveToPosition(position - 1);
            if(type == cursor.getInt(cursor.getColumnIndex("message_type")))
            {
                if(type == ChatModel.TYPE_RECEIVING)
                {
                    return 5;
                }
                else if(type == ChatModel.TYPE_SENDING)
                {
                    return 6;
                }
            }
        }
        return type;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position)
    {
        Logger.logDebug(5, tag, "onBindViewHolder: " + position);
        cursor.moveToPosition(position);
        String message = cursor.getString(cursor.getColumnIndex("message"));
        int type = cursor.getInt(cursor.getColumnIndex("message_type"));
        long time = cursor.getLong(cursor.getColumnIndex("time"));
        final long id = cursor.getLong(cursor.getColumnIndex("_id"));

        // Both branches set a background color, so a recycled view never keeps the highlight of
        // the row it showed before.
        if(supportActivity.isRowSelected(id))
        {
            holder.rowView.setBackgroundColor(ContextCompat.getColor(supportActivity, R.color.row_selected_chat));
        }
        else
        {
            holder.rowView.setBackgroundColor(ContextCompat.getColor(supportActivity, R.color.transparent));
        }

        holder.timeView.setText(SupportUtils.millisecondtoTime(time));
        if(type != ChatModel.TYPE_IMAGE)
        {
            holder.messageView.setText(message);
        }
        else
        {
            // For image rows the message column holds a file path. The file is decoded without
            // sampling options on every bind.
            File imgFile = new  File(message);
            if(imgFile.exists())
            {
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                holder.imageView.setImageBitmap(myBitmap);
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                // Image taps pass the ImageView to the activity, while row taps below pass null,
                // so only image taps carry it.
                holder.imageView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        supportActivity.onItemClicked(holder.rowView, id, holder.imageView);
                    }
                });
                holder.imageView.setOnLongClickListener(new View.OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View view)
                    {
                        return supportActivity.onItemLongClicked(holder.rowView, id);
                    }
                });
            }
            else
            {
                // A missing file clears the bitmap and any listeners a recycled holder may still
                // carry, and shows the missing-image background instead.
                holder.imageView.setImageDrawable(null);
                holder.imageView.setOnClickListener(null);
                holder.imageView.setOnLongClickListener(null);
                holder.imageView.setClickable(false);
                holder.imageView.setLongClickable(false);
                holder.imageView.setBackgroundResource(R.drawable.ic_support_img_missing);
            }
        }
        // Listeners are set again on every bind and replace those from a previous position, so the
        // captured id matches the row being shown.
        holder.rowView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                supportActivity.onItemClicked(view, id, null);
            }
        });
        holder.rowView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View view)
            {
                return supportActivity.onItemLongClicked(view, id);
            }
        });
        // previousTime is -1 on position 0. When compareDate returns false for the previous and
        // current times, the header shows the current day. Otherwise the header is hidden.
        long previousTime = -1;
        if(position != 0)
        {
            cursor.moveToPosition(position - 1);
            previousTime = cursor.getLong(cursor.getColumnIndex("time"));
        }
        if(!SupportUtils.compareDate(previousTime, time))
        {
            Logger.logDebug(5,tag,"different time");
            String formatedDate = SupportUtils.getFormatedDate(time);
            holder.dateView.setText(SupportUtils.getDay(supportActivity, formatedDate));
            holder.dateView.setVisibility(View.VISIBLE);
        }
        else
        {
            Logger.logDebug(5,tag,"same time");
            holder.dateView.setVisibility(View.GONE);
        }
        // Puts the cursor back on the bound row after peeking at the previous one.
        cursor.moveToPosition(position);
    }
    @Override
    public int getItemCount()
    {
        // A null cursor, for example after swapCursor(null), gives an empty list.
        if(cursor != null)
        {
            return cursor.getCount();
        }
        return 0;
    }
    /**
     * Holds views looked up once per inflated layout. An id missing from a layout leaves its field
     * null, so only the fields that layout provides can be used.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public TextView messageView,timeView,dateView;
        public ImageView imageView;
        View rowView;

        public ViewHolder(View view)
        {
            super(view);
            rowView = view;
            messageView = (TextView) view.findViewById(R.id.messageView);
            timeView = (TextView) view.findViewById(R.id.timeView);
            imageView = (ImageView) view.findViewById(R.id.imageView);
            dateView = (TextView) view.findViewById(R.id.dateView);
        }
    }
    /**
     * Returns the old cursor without closing it, so the caller must close it. Passing the current
     * cursor returns null. A new cursor, null included, calls notifyDataSetChanged.
     */
    public Cursor swapCursor(Cursor cursor) {
        if (this.cursor == cursor)
        {
            return null;
        }
        Cursor oldCursor = this.cursor;
        this.cursor = cursor;
        notifyDataSetChanged();
        return oldCursor;
    }

    public interface OnItemClickListener
    {
        /**
         * imageView is non-null only when the adapter reports a tap on an existing image. Row taps
         * pass null.
         */
        void onItemClicked(View view, long id, ImageView imageView);
    }
    public interface OnItemLongClickListener
    {
        /**
         * The return value becomes the long-click result, so returning true consumes the event.
         */
        boolean onItemLongClicked(View view, long id);
    }
}
