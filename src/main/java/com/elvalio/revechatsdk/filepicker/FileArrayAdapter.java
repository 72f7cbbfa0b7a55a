/*
 * Renders a list of picker Items as rows that show a type icon, name, size and date. getView
 * reuses the recycled row when one is given, otherwise it inflates layoutResource, and then fills
 * the views for the item at that position. getItem and getView both index the list passed in,
 * which is the same reference given to the superclass.
 */
package com.elvalio.revechatsdk.filepicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.revechatsdk.R;
import com.elvalio.revechatsdk.Utility.FileUtils;

import java.util.List;

public class FileArrayAdapter extends ArrayAdapter<Item> {

    private Context context;
    private int layoutResource;
    /**
     * Indexed directly by getItem and getView, so a position outside the list throws.
     */
    private List<Item> items;

    public FileArrayAdapter(Context context, int layoutResource, List<Item> items) {
        super(context, layoutResource, items);

        this.context = context;
        this.layoutResource = layoutResource;
        this.items = items;
    }

    @Override
    public Item getItem(int i) {
        return items.get(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Rows are recycled, so each icon branch below must set something; the final null drawable
        // keeps a reused row from showing the previous file's icon.
        if (view == null) {
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflate the view
            view = inflater.inflate(layoutResource, null);
        }
        final Item item = items.get(position);

        if (item != null) {
            TextView file = (TextView) view.findViewById(R.id.docName);
            TextView size = (TextView) view.findViewById(R.id.docSize);
            TextView date = (TextView) view.findViewById(R.id.docDate);
            ImageView imageView = (ImageView) view.findViewById(R.id.docImageView);

            // Matches names by exact lowercase suffix, and .docx shares the .doc icon. Any other
            // name clears the image view.
            if (item.getName().endsWith(".pdf")) {
                imageView.setImageResource(R.drawable.revechatsdk_ic_type_pdf);

            } else if (item.getName().endsWith(".txt")) {
                imageView.setImageResource(R.drawable.revechatsdk_ic_type_txt);

            } else if (item.getName().endsWith(".doc")) {
                imageView.setImageResource(R.drawable.revechatsdk_ic_type_doc);
            }
            else if (item.getName().endsWith(".docx")) {
                imageView.setImageResource(R.drawable.revechatsdk_ic_type_doc);
            }
            else {
                imageView.setImageDrawable(null);
            }

            // Set the text for the text views
                 if ( file != null) file.setText( item.getName());
            // Each text view is filled only if the row layout contains that id; the size text
            // comes from FileUtils.getFileSize on the item's data with the flag true.
            if ( size != null) size.setText(FileUtils.getFileSize(item.getData(), true));

            if ( date != null) date.setText( item.getDate());

        }
        return view;
    }


}
