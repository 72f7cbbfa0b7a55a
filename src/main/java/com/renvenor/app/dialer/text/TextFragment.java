/*
 * Supplies a fragment whose view is only the inflated text layout, with no state or listeners of
 * its own.
 */
package com.renvenor.app.dialer.text;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvenor.app.R;

/**
 * Fragment Text
 */

public class TextFragment extends Fragment {

    public final static int FRAGMENT_NO = 3;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // False leaves attaching to the container to the fragment manager, which adds the returned
        // view itself.
        View view = inflater.inflate(R.layout.fragment_text, container, false);
        return view;
    }
}
