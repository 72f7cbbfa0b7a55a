package com.renvenor.app.dialer.contacts;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvenor.app.R;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.dialer.call.CallActivity;
import com.renvenor.app.dialer.favourite.FavouriteUtils;
import com.renvenor.app.roaming.AppGSMCallListener;

/**
 * One contact: photo, name, a favourite star, and each phone number with an internet call
 * button (a call through CallActivity) and a GSM call button (AppGSMCallListener). Arguments:
 * CONTACT_URI, the contact's lookup Uri, and PARENT_TAG, the tag of the list it was opened from.
 */
public class ContactDetailFragment extends Fragment {

    private static final String TAG = "ContactDetailFragment";
    public static final String CONTACT_URI = "contact_uri";
    public static final String PARENT_TAG = "parent_tag";

    private String contactId = null;
    private ImageView favouriteView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_detail, container, false);
        ImageView photoView = (ImageView) view.findViewById(R.id.contactDetailPhoto);
        TextView nameView = (TextView) view.findViewById(R.id.contactDetailName);
        LinearLayout numbersView = (LinearLayout) view.findViewById(R.id.contactDetailNumbers);
        favouriteView = (ImageView) view.findViewById(R.id.contactDetailFavourite);

        Uri contactUri = getArguments().getParcelable(CONTACT_URI);
        String[] projection = {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.PHOTO_URI};
        Cursor cursor = null;
        try {
            cursor = getActivity().getContentResolver().query(contactUri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                contactId = cursor.getString(0);
                nameView.setText(cursor.getString(1));
                String photoUri = cursor.getString(2);
                if (photoUri != null) {
                    Bitmap photo = ImageLoader.loadContactPhotoThumbnail(getActivity(), photoUri,
                            2 * ImageLoader.getListPreferredItemHeight(getActivity()));
                    if (photo != null) {
                        photoView.setImageBitmap(photo);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logStackTrace(Log.WARN, TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (contactId != null) {
            addNumbers(inflater, numbersView);
        }

        favouriteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contactId == null) {
                    return;
                }
                if (FavouriteUtils.isFavourite(getActivity(), contactId)) {
                    FavouriteUtils.removeFromFavourite(getActivity(), contactId);
                } else {
                    FavouriteUtils.markAsFavourite(getActivity(), contactId);
                }
                showFavourite();
            }
        });
        showFavourite();
        return view;
    }

    private void showFavourite() {
        boolean favourite = FavouriteUtils.isFavourite(getActivity(), contactId);
        favouriteView.setImageResource(favourite ? android.R.drawable.btn_star_big_on
                : android.R.drawable.btn_star_big_off);
    }

    /**
     * Adds a row per phone number of the contact. Both calls get the number in international
     * form without the plus, as ContactUtils.getContactAbs gives it.
     */
    private void addNumbers(LayoutInflater inflater, LinearLayout numbersView) {
        String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.LABEL};
        Cursor phones = null;
        try {
            phones = getActivity().getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{contactId}, null);
            while (phones != null && phones.moveToNext()) {
                String number = phones.getString(0);
                View row = inflater.inflate(R.layout.contact_detail_number_row, numbersView, false);
                ((TextView) row.findViewById(R.id.contactDetailNumber)).setText(number);
                ((TextView) row.findViewById(R.id.contactDetailNumberType)).setText(
                        ContactsContract.CommonDataKinds.Phone.getTypeLabel(getResources(),
                                phones.getInt(1), phones.getString(2)));
                final String numberAbs = ContactUtils.getContactAbs(getActivity(), number);
                row.findViewById(R.id.contactDetailCall).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CallActivity.startCallActivity(getActivity(), numberAbs, 2);
                    }
                });
                row.findViewById(R.id.contactDetailGsmCall).setOnClickListener(
                        new AppGSMCallListener(getActivity(), numberAbs));
                numbersView.addView(row);
            }
        } catch (Exception e) {
            Logger.logStackTrace(Log.WARN, TAG, e);
        } finally {
            if (phones != null) {
                phones.close();
            }
        }
    }
}
