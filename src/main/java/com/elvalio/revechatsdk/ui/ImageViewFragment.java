package com.elvalio.revechatsdk.ui;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvalio.revechatsdk.R;

/**
 * Shows one chat image full size. Its arguments carry the row id (ChatFragment.CHAT_ID), which
 * names the shared element "myImage_" + id, and the image's "file_path".
 */
public class ImageViewFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.revechatsdk_fragment_image_view, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.fullImageView);

        Bundle bundle = getArguments();
        if (bundle != null) {
            ViewCompat.setTransitionName(imageView, "myImage_" + bundle.getLong(ChatFragment.CHAT_ID));
            String filePath = bundle.getString("file_path");
            if (filePath != null) {
                imageView.setImageBitmap(BitmapFactory.decodeFile(filePath));
            }
        }
        return view;
    }
}
