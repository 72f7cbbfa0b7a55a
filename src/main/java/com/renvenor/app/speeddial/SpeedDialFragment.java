/*
 * Shows nine speed-dial slots, numbered 1 to 9, and lets the user assign or clear a phone number
 * for each. onCreateView looks up each slot's views into six parallel arrays, where array index i
 * belongs to slot i+1, and refreshSpeedDialContact paints every stored slot from the speed-dial
 * table. Tapping a slot's picture records the slot in position and opens the contact picker.
 * onActivityResult then saves the returned number for that slot through SpeedDialUtils and
 * repaints. Tapping a slot's remove icon asks for confirmation in a yes/no dialog and, if the
 * delete removes exactly one row, resets that slot's views to the empty look.
 */
package com.renvenor.app.speeddial;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvenor.app.R;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.DialogYesNo;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.analyticsevents.AnalyticsEvent;
import com.renvenor.app.contactpicker.PickContactActivity;
import com.renvenor.app.database.tables.TableSpeedDial;
import com.renvenor.app.dialer.contacts.ContactUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class SpeedDialFragment extends Fragment implements View.OnClickListener {
    /**
     * onActivityResult matches this request code to recognise the contact picker's reply.
     */
    private static final int REQUEST_CODE_PICK_CONTACT = 1;
    /**
     * Bundle key that keeps position across recreation, since the picker result can arrive after
     * this fragment has been rebuilt.
     */
    private static final String STATE_POSITION = "speed_dial_position";
    private static String TAG = "SPEED_DIAL";
    /**
     * Slot number, 1 to 9, that the next picker result is saved to. pickSpeedDialContact and
     * removeSpeedDialContact set it, and onCreate restores it.
     */
    private int position;
    /**
     * Layout ids of each slot's container, in slot order. This array and the five id arrays below
     * must each hold nine entries in the same order, because onCreateView walks them all with one
     * index.
     */
    private final int[] mViewRelativeLayoutIds = {
            R.id.viewRelativeLayout1,
            R.id.viewRelativeLayout2,
            R.id.viewRelativeLayout3,
            R.id.viewRelativeLayout4,
            R.id.viewRelativeLayout5,
            R.id.viewRelativeLayout6,
            R.id.viewRelativeLayout7,
            R.id.viewRelativeLayout8,
            R.id.viewRelativeLayout9};
    private final int[] mUserImageViewIds = {
            R.id.userImageView1,
            R.id.userImageView2,
            R.id.userImageView3,
            R.id.userImageView4,
            R.id.userImageView5,
            R.id.userImageView6,
            R.id.userImageView7,
            R.id.userImageView8,
            R.id.userImageView9};

    private final int[] mRemoveImageViewIds = {
            R.id.removeImageView1,
            R.id.removeImageView2,
            R.id.removeImageView3,
            R.id.removeImageView4,
            R.id.removeImageView5,
            R.id.removeImageView6,
            R.id.removeImageView7,
            R.id.removeImageView8,
            R.id.removeImageView9};

    private final int[] mUserNameViewIds = {
            R.id.nameTextView1,
            R.id.nameTextView2,
            R.id.nameTextView3,
            R.id.nameTextView4,
            R.id.nameTextView5,
            R.id.nameTextView6,
            R.id.nameTextView7,
            R.id.nameTextView8,
            R.id.nameTextView9};

    private final int[] mUserNumberViewIds = {
            R.id.numberTextView1,
            R.id.numberTextView2,
            R.id.numberTextView3,
            R.id.numberTextView4,
            R.id.numberTextView5,
            R.id.numberTextView6,
            R.id.numberTextView7,
            R.id.numberTextView8,
            R.id.numberTextView9};

    private final int[] mIndexNumberViewIds = {
            R.id.indexTextView1,
            R.id.indexTextView2,
            R.id.indexTextView3,
            R.id.indexTextView4,
            R.id.indexTextView5,
            R.id.indexTextView6,
            R.id.indexTextView7,
            R.id.indexTextView8,
            R.id.indexTextView9};

    /**
     * onCreateView fills these view arrays from the id arrays above, with index i holding the view
     * of slot i+1. They stay empty until then.
     */
    private RelativeLayout[] mViewRelativeLayout = new RelativeLayout[mViewRelativeLayoutIds.length];
    private ImageView[] mUserImageView = new ImageView[mUserImageViewIds.length];
    private ImageView[] mRemoveImageView = new ImageView[mRemoveImageViewIds.length];
    private TextView[] mNameTextView = new TextView[mUserNameViewIds.length];
    private TextView[] mNumberTextView = new TextView[mUserNumberViewIds.length];
    private TextView[] mIndexTextView = new TextView[mIndexNumberViewIds.length];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the slot chosen before recreation. The current value, 0 by default, is the
        // fallback when the key is absent.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt(STATE_POSITION, position);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_POSITION, position);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.logDebug(Log.INFO, TAG, "onActivityResult");

        // Other request codes and cancelled picks are ignored.
        if (requestCode == REQUEST_CODE_PICK_CONTACT && resultCode == Activity.RESULT_OK) {
            String contactNumber = data.getStringExtra("contact_number");
            // The picked number is accepted only if it resolves to a contact name. Otherwise
            // nothing is stored and an invalid-number toast is shown.
            String contactName = ContactUtils.getContactName(getActivity(), contactNumber);
            if(contactName != null) {
                // Saves to the slot held in position, which pickSpeedDialContact set before
                // launching the picker, then repaints so the slot shows its new contact.
                SpeedDialUtils.saveSpeedDialEntry(getActivity(), position, contactNumber);
                AppUtils.myToast(getActivity(), String.format(getString(R.string.msg_add_speed_dial),contactName,contactNumber,position));
                refreshSpeedDialContact();

                // Reports the allocation as an analytics event with Action and Value keys.
                Map<String,String> eventMap = new HashMap<>();
                eventMap.put("Action","Speed Dial");
                eventMap.put("Value","Allocated");
                AnalyticsEvent.addEvent("Speed Dial",eventMap);
            } else {
                AppUtils.myToast(getActivity(), getActivity().getString(R.string.invalid_number));
            }


        }
    }

    /**
     * Routes each slot's picture to picking a contact and each remove icon to clearing, passing
     * the 1-based slot number; for example, removeImageView4 clears slot 4.
     */
    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.removeImageView1:
                removeSpeedDialContact(1);
                break;

            case R.id.userImageView1:
                pickSpeedDialContact(1);
                break;

            case R.id.removeImageView2:
                removeSpeedDialContact(2);
                break;

            case R.id.userImageView2:
                pickSpeedDialContact(2);
                break;

            case R.id.removeImageView3:
                removeSpeedDialContact(3);
                break;

            case R.id.userImageView3:
                pickSpeedDialContact(3);
                break;

            case R.id.removeImageView4:
                removeSpeedDialContact(4);
                break;

            case R.id.userImageView4:
                pickSpeedDialContact(4);
                break;

            case R.id.removeImageView5:
                removeSpeedDialContact(5);
                break;

            case R.id.userImageView5:
                pickSpeedDialContact(5);
                break;

            case R.id.removeImageView6:
                removeSpeedDialContact(6);
                break;

            case R.id.userImageView6:
                pickSpeedDialContact(6);
                break;

            case R.id.removeImageView7:
                removeSpeedDialContact(7);
                break;

            case R.id.userImageView7:
                pickSpeedDialContact(7);
                break;

            case R.id.removeImageView8:
                removeSpeedDialContact(8);
                break;

            case R.id.userImageView8:
                pickSpeedDialContact(8);
                break;

            case R.id.removeImageView9:
                removeSpeedDialContact(9);
                break;

            case R.id.userImageView9:
                pickSpeedDialContact(9);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.speed_dial));
        View view = inflater.inflate(R.layout.fragment_speed_dial, container, false);

        // Binds each slot's views by walking the id arrays together. It also registers this
        // fragment as the click listener for the picture and the remove icon, which onClick tells
        // apart by view id.
        for(int i = 0; i < mViewRelativeLayoutIds.length; i++){
            mViewRelativeLayout[i] = (RelativeLayout)view.findViewById(mViewRelativeLayoutIds[i]);
            mUserImageView[i] = (ImageView)view.findViewById(mUserImageViewIds[i]);
            mRemoveImageView[i] = (ImageView)view.findViewById(mRemoveImageViewIds[i]);
            mNameTextView[i] = (TextView)view.findViewById(mUserNameViewIds[i]);
            mNumberTextView[i] = (TextView)view.findViewById(mUserNumberViewIds[i]);
            mIndexTextView[i] = (TextView)view.findViewById(mIndexNumberViewIds[i]);

            mUserImageView[i].setOnClickListener(this);
            mRemoveImageView[i].setOnClickListener(this);
        }

        // Paints the stored slots as soon as the views exist.
        refreshSpeedDialContact();

        return view;
    }

    /**
     * Remembers the 1-based slot, for example 4 for the fourth picture, so onActivityResult knows
     * where to save the picker's number.
     */
    public void pickSpeedDialContact(int index){
        this.position = index;

        startActivityForResult(new Intent(getActivity(), PickContactActivity.class), REQUEST_CODE_PICK_CONTACT);
    }

    /**
     * Reads every row of the speed-dial table and paints the matching slot as filled: card
     * background, name when the number resolves to a contact, number, visible remove icon, black
     * index text and a photo. Slots without a row are not touched, so they keep their current
     * look.
     */
    public void refreshSpeedDialContact(){
        Cursor cursor = getActivity().getContentResolver().query(
                TableSpeedDial.CONTENT_URI,
                null,
                null,
                null,
                null);

        if (cursor != null && cursor.getCount() != 0) {
            String contactNumber;
            while (cursor.moveToNext()) {
                // Stored slot numbers are 1-based, so subtracting one gives the array index: slot
                // 3 becomes index 2. Values must lie between 1 and 9 to fit the arrays.
                int indexNumber = cursor.getInt(cursor.getColumnIndex("indexNumber"));
                contactNumber = cursor.getString(cursor.getColumnIndex("contactNumber"));
                String contactName = ContactUtils.getContactName(getActivity(), contactNumber);
                indexNumber -= 1;
                mViewRelativeLayout[indexNumber].setBackgroundColor(ContextCompat.getColor(getContext(), R.color.speed_dial_card_background));

                // With no matching contact, the name view keeps its previous text while the number
                // is still shown.
                if(contactName != null) {
                    mNameTextView[indexNumber].setText(contactName);
                }

                mNumberTextView[indexNumber].setText(contactNumber);
                mRemoveImageView[indexNumber].setVisibility(View.VISIBLE);
                mIndexTextView[indexNumber].setTextColor(Color.BLACK);
                String contactId = ContactUtils.getContactId(getActivity(), contactNumber);
                // Without a contact id, the picture is left as it is.
                if(contactId != null) {
                    Bitmap profileImage = null;
                    // First tries the contact's full-size display photo. Any exception here, such
                    // as the photo being absent, leads to the thumbnail fallback below.
                    try{
                        Uri contactPhotoUri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                                Long.parseLong(contactId)),
                                ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
                        profileImage = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), contactPhotoUri);

                    } catch (Exception e) {
                        // Fall back to the contact's thumbnail photo
                        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,Long.parseLong(contactId));
                        InputStream photoStream = ContactsContract.Contacts.openContactPhotoInputStream(getActivity().getContentResolver(), contactUri);
                        if (photoStream != null) {
                            // The finally block closes the stream even if decoding throws.
                            try {
                                profileImage = BitmapFactory.decodeStream(photoStream);
                            } finally {
                                try {
                                    photoStream.close();
                                } catch (IOException ignored) {
                                }
                            }
                        } else {
                            profileImage = null;
                        }
                    }
                    // Uses the decoded photo, or the default profile picture when neither lookup
                    // produced a bitmap.
                    if (profileImage != null) {

                        mUserImageView[indexNumber].setImageBitmap(profileImage);
                    } else {
                        mUserImageView[indexNumber].setImageResource(R.drawable.ic_profile_pic_default);
                    }
                }

            }
        }
        // The cursor is closed in every case, including an empty result.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Asks for confirmation before clearing a slot. The table changes only after the user taps OK.
     */
    public void removeSpeedDialContact(final int index){
        String contactNumber = null, contactName = null;
        position = index;

        String[] projection = new String[] {
                BaseColumns._ID,
                "indexNumber",
                "contactNumber",
        };

        // Looks up the slot's stored number so the dialog message can name the contact, number and
        // slot. If the slot has no row, the message stays null.
        String selection = "indexNumber=?";
        String[] selectionArgs = { ""+index };
        Cursor cursor = getActivity().getContentResolver().query(
                TableSpeedDial.CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                null);

        String message = null;
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            contactNumber = cursor.getString(cursor.getColumnIndex("contactNumber"));
            contactName = ContactUtils.getContactName(getActivity(),contactNumber);
            message = String.format(getString(R.string.msg_remove_speed_dial),contactName,contactNumber,index);
        }
        if (cursor != null) {
            cursor.close();
        }


        // Builds the dialog with the remove title, the message and OK/Cancel labels. Its yes and
        // no listeners are attached below before it is shown.
        final DialogYesNo dialog = new DialogYesNo(getActivity(),
                getString(R.string.remove),
                message,
                getString(R.string.ok),
                getString(R.string.cancel));

        dialog.setYesClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The views are reset only when exactly one row was deleted. They get the look of
                // an empty slot: white card, gray add icon, cleared texts, hidden remove icon and
                // gray index text.
                if(SpeedDialUtils.deleteSpeedDialEntry(getActivity(), index) == 1) {
                    mViewRelativeLayout[index - 1].setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white_color));
                    mUserImageView[index - 1].setImageResource(R.drawable.ic_add_circle_gray);
                    mNameTextView[index - 1].setText(null);
                    mNumberTextView[index - 1].setText(null);
                    mRemoveImageView[index - 1].setVisibility(View.GONE);
                    mIndexTextView[index - 1].setTextColor(ContextCompat.getColor(getContext(), R.color.gray66));
                }
                // The dialog closes whether or not the delete succeeded.
                dialog.dismiss();
            }
        });

        dialog.setNoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
        dialog.show();
    }
}
