/*
 * Shows the details of one subscribed number and offers actions on it: changing where its calls
 * are forwarded, unsubscribing, saving it as a contact and sharing it as text. onCreateView finds
 * the views and wires the buttons, then fillData reads the row at the Uri in the fragment
 * arguments. From that row it builds the shared ajuraNumberModel and fills the number, renewal
 * date, flag and country name, finishing with changeForwardingInUi. Forwarding actions change that
 * model and hand forwardingChangeHandler to request classes, and a message to that handler redraws
 * the forwarding section from the model.
 */
package com.renvenor.app.ajuranumber;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.Utility.PauseHandler;
import com.renvenor.app.analyticsevents.AnalyticsEvent;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MyAjuraNumberDetail extends Fragment implements View.OnClickListener
{
    private static final String TAG = MyAjuraNumberDetail.class.getName();

    /**
     * Argument key under which the creator must store the row Uri; fillData reads it with
     * getArguments(), so the fragment needs arguments before its view is created.
     */
    public static final String URI = "uri";
    /**
     * Built by fillData from the queried row and shared with the dialog listeners and request
     * classes, which set its forward number and country ISO in place; stays null when the query
     * yields no row.
     */
    public AjuraNumberModel ajuraNumberModel;
    TextView ajuraNumberText;
    TextView localNumberText;

    TextView ajuraCountryNameView;
    TextView localCountryNameText;

    ImageView ajuraNumberFlag;
    ImageView localNumberFlag;

    TextView renewalDateText;
    Button changeLocalNumberButton;
    Button unsubscribeButton;
    Button saveButton;
    Button shareButton;
    Uri numberUri;

    /**
     * Set in onCreateView after fillData; both stay null if the number lookup throws, and the
     * share action then leaves the country out of its text.
     */
    private String ajuraCountryIso = null;
    private String ajuraCountryName = null;
    /**
     * Given to UnsubscribeGlobalNumber with the row Uri; it is created, paused, resumed and
     * destroyed along with this fragment.
     */
    private UnsubscribeGlobalNumber.UnsubscribeAjuraHandler handler = new UnsubscribeGlobalNumber.UnsubscribeAjuraHandler();
    /**
     * Passed to every forwarding-change request so that a reply redraws the forwarding section
     * from the updated model.
     */
    private ForwardingChangeHandler forwardingChangeHandler = new ForwardingChangeHandler();

    /**
     * Priority 0 means calls go to the forward number. That number is shown with a leading "+",
     * and its ISO picks a drawable named after the lowercased code, e.g. "GB" gives "drawable/gb".
     * Any other priority shows the app name, hides the flag and clears the country.
     */
    private void changeForwardingInUi()
    {
        if (ajuraNumberModel.getCallPriority() == 0 )
        {
            localNumberText.setText("+"+ajuraNumberModel.getForwardNumber());
            String localNumberISO = AppUtils.getISOFromNumber("+"+ajuraNumberModel.getForwardNumber());
            Logger.logDebug(5, TAG, "localNumberISO : " + localNumberISO);

            // With no ISO the flag and country text keep whatever they showed before; only the
            // number text changes.
            if(!TextUtils.isEmpty(localNumberISO)) {
                localNumberFlag.setVisibility(View.VISIBLE);

                String localISOlowercase = localNumberISO.toLowerCase(Locale.ENGLISH);
                String localNumberDraw= "drawable/" + localISOlowercase;
                int localNumberRes = this.getResources().getIdentifier(localNumberDraw, null, AppUtils.getMainPackageName(getActivity()));
                Logger.logDebug(5, TAG, "localNumberRes : " + localNumberRes);

                // getIdentifier returns 0 when no drawable of that name exists, so noflag covers
                // countries without a bundled flag.
                if(localNumberRes != 0) {
                    localNumberFlag.setImageResource(localNumberRes);
                }else{
                    localNumberFlag.setImageResource(R.drawable.noflag);
                }
                this.localCountryNameText.setText(AppUtils.getCountryNameByIso(getActivity(), localNumberISO));

            }
        }
        else
        {
            localNumberText.setText(getString(R.string.app));
            localNumberFlag.setVisibility(View.INVISIBLE);
            localCountryNameText.setText("");
        }
    }

    /**
     * Queries the Uri from the arguments, builds ajuraNumberModel from the first row and fills the
     * views, so it must run after onCreateView has found them.
     */
    private void fillData()
    {
        numberUri = getArguments().getParcelable(URI);

        // The provider column names are used exactly as spelled here, including the forward-number
        // column; getColumnIndexOrThrow fails if any is absent.
        String[] projection = { "_id", "ajura_number", "ajura_forward_nubmer", "ajura_country_iso", "ajura_renewal_date", "priority"};

        Cursor cursor = getActivity().getContentResolver().query(
                numberUri,      // The content URI of the number
                projection,                         // The columns to return for each row
                null,                     // Selection criteria
                null,                     // Selection arguments
                null);                          // The sort order for the returned rows

        // moveToFirst is false for an empty result, which leaves the model null; extra rows are
        // ignored.
        if(cursor!=null && cursor.moveToFirst())
        {
            String ajuraNumber = cursor.getString(cursor.getColumnIndexOrThrow("ajura_number"));
            String forwardNumber =  cursor.getString(cursor.getColumnIndexOrThrow("ajura_forward_nubmer"));
            String countryIso = cursor.getString(cursor.getColumnIndexOrThrow("ajura_country_iso"));
            String renewalDate =  cursor.getString(cursor.getColumnIndexOrThrow("ajura_renewal_date"));
            int priority = cursor.getInt(cursor.getColumnIndexOrThrow("priority"));
            ajuraNumberModel = new AjuraNumberModel(ajuraNumber,forwardNumber,countryIso,renewalDate,priority);
            Logger.logDebug(4, TAG, "Forwarding Number:" + ajuraNumberModel.getForwardNumber());
        }
        // The cursor is closed before the early return below, so it is released whether or not a
        // row was found.
        if(cursor!=null)
        {
            cursor.close();
        }
        // Without a row the views keep their inflated content and the forwarding section is not
        // drawn.
        if(ajuraNumberModel == null)
        {
            return;
        }
        if(ajuraNumberModel.getRenewalDate()!=null)
        {
           // The stored date is reformatted by AppUtils and prefixed with the localized label,
           // giving text such as "<label> : <date>".
           String renewalDate =  AppUtils.dateConvert(ajuraNumberModel.getRenewalDate());
           renewalDate = getString(R.string.renewal_date) + " : " + renewalDate;

           renewalDateText.setText(renewalDate);
        }
        if(ajuraNumberModel.getAjuraNumber()!=null)
        {
            ajuraNumberText.setText("+"+ajuraNumberModel.getAjuraNumber());

            String ajuraNumberISO = null;

            // The lookup is guarded here so a number it cannot parse still shows its text, only
            // without flag or country.
            try
            {
                ajuraNumberISO = AppUtils.getISOFromNumber("+"+ajuraNumberModel.getAjuraNumber());
            }
            catch (Exception e)
            {
                Logger.logStackTrace(5, TAG, e);
            }


            if(!TextUtils.isEmpty(ajuraNumberISO))
            {
            ajuraNumberFlag.setVisibility(View.VISIBLE);

            String ISOlowercase = ajuraNumberISO.toLowerCase(Locale.ENGLISH);
            String ajuraNumberDraw= "drawable/" + ISOlowercase;
            int ajuraNumberRes = this.getResources().getIdentifier(ajuraNumberDraw, null, AppUtils.getMainPackageName(getActivity()));

            if(ajuraNumberRes != 0) {
                ajuraNumberFlag.setImageResource(ajuraNumberRes);
            }else{
                ajuraNumberFlag.setImageResource(R.drawable.noflag);
            }
            ajuraCountryNameView.setText(AppUtils.getCountryNameByIso(getActivity(), ajuraNumberISO));
            }
        }

        // Drawn last because it needs the call priority and forward number from the model.
        changeForwardingInUi();
    }

    @Override
    public void onClick(View v)
    {
        // Each case except the change-forwarding one reads ajuraNumberModel, so it must have been
        // loaded by fillData.
        switch (v.getId())
        {
            case R.id.changeLocalNumber:
                updateForwarding();
                break;
            case R.id.unsubsAjuraNumber:
                // The unsubscribe class asks for confirmation and reports through the handler.
                UnsubscribeGlobalNumber unsubscribe = new UnsubscribeGlobalNumber(getActivity(), handler, numberUri, ajuraNumberModel.getAjuraNumber());
                unsubscribe.alertUnsubscribeAjura();

                break;

            case R.id.saveAjuraNumber:
                Intent intent;
                // The contact is keyed by a tel: URI of the number with "+" prefixed; its name is
                // the localized label plus the country name, which may be "null" if the lookup
                // failed.
                intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, Uri.parse("tel:"+"+"+ajuraNumberModel.getAjuraNumber()));
                intent.putExtra(ContactsContract.Intents.Insert.NAME, getString(R.string.my_ajura_number)+ " - "+ajuraCountryName);
                intent.putExtra("com.android.contacts.action.FORCE_CREATE", true); //Force new contact
                startActivity(intent);
              break;

            case R.id.shareAjuraNumber:
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");

                // Builds "hi, +<number> is my <country> number, please dial it…" from localized
                // strings, dropping the country when unknown.
                if ( ajuraCountryName != null)
                {
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.hi) + ", " + "+"+ajuraNumberModel.getAjuraNumber()+ " " + getString(R.string.is_my)
                            + " " + ajuraCountryName + " " + getString(R.string.number)
                            + ", " + getString(R.string.please_dial_it_to_reach_me));
                }
                else
                {
                    intent.putExtra(Intent.EXTRA_TEXT,  getString(R.string.hi) + ", " + "+"+ajuraNumberModel.getAjuraNumber()+ " " + getString(R.string.is_my)
                            + " " + getString(R.string.number)
                            + ", " + getString(R.string.please_dial_it_to_reach_me));
                }

                startActivity(intent);

                break;

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ((MainActivity) getActivity()).setFragment(this);
        // Both handlers are bound to the activity here, before any view action can start a request
        // that replies to them.
        handler.onCreate(getActivity());
        forwardingChangeHandler.onCreate(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.myajuranumber, container, false);

        ajuraNumberText = (TextView) v.findViewById(R.id.myAjuraNumber);
        localNumberText = (TextView) v.findViewById(R.id.myLocalNumber);

        ajuraCountryNameView = (TextView)v.findViewById(R.id.myAjuraCountryName);
        localCountryNameText = (TextView)v.findViewById(R.id.myLocalCountryName);

        ajuraNumberFlag = (ImageView) v.findViewById(R.id.myAjuraNumberCountryFlag);
        localNumberFlag = (ImageView) v.findViewById(R.id.myLocalNumberCountryFlag);

        renewalDateText = (TextView) v.findViewById(R.id.ajuranumberRenewalDate);

        changeLocalNumberButton = (Button) v.findViewById(R.id.changeLocalNumber);
        changeLocalNumberButton.setOnClickListener(this);

        unsubscribeButton = (Button) v.findViewById(R.id.unsubsAjuraNumber);
        unsubscribeButton.setOnClickListener(this);

        saveButton = (Button) v.findViewById(R.id.saveAjuraNumber);
        saveButton.setOnClickListener(this);

        shareButton = (Button) v.findViewById(R.id.shareAjuraNumber);
        shareButton.setOnClickListener(this);

        // Must follow the findViewById calls because fillData writes into those views.
        fillData();

        // If fillData left the model null, the call throws and the catch leaves both country
        // fields null.
        try
        {
            ajuraCountryIso = AppUtils.getISOFromNumber("+"+ajuraNumberModel.getAjuraNumber());
            ajuraCountryName = AppUtils.getCountryNameByIso(getActivity(),ajuraCountryIso);
        }
        catch (Exception e)
        {
            Logger.logStackTrace(5, TAG, e);
        }

        return v;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Handlers are released only after the fragment is destroyed, so replies can arrive until
        // then.
        handler.destroy();
        forwardingChangeHandler.destroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Only the unsubscribe handler follows pause and resume; onResume below undoes this.
        handler.pause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        handler.resume();
    }

    /**
     * Opens a bottom dialog whose choices depend on the call priority: switch forwarding between
     * app and own number, or pick another number. Choices that change forwarding reply through
     * forwardingChangeHandler.
     */
    public void updateForwarding()
    {
        final Dialog dialog = new Dialog(getActivity(), R.style.DialogSlideAnim);
        dialog.setContentView(R.layout.dialog_updateglobalnumber);
        // Full width and content height, combined with bottom gravity below, make the dialog sit
        // as a sheet along the screen's bottom edge.
        int dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        int dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

        dialog.getWindow().setLayout(dialogWidth, dialogHeight);
        dialog.getWindow().setGravity(Gravity.BOTTOM); // set the gravity of the dialog

        TextView listItem1 = (TextView)dialog.findViewById(R.id.listItem1);
        TextView listItem2 = (TextView)dialog.findViewById(R.id.listItem2);
        TextView listItem3 = (TextView)dialog.findViewById(R.id.listItem3);

        View divider = dialog.findViewById(R.id.divider);

        Button dialogButton = (Button)dialog.findViewById(R.id.buttonNo);

        // With priority 0 the first item offers the app; the second item, forwarding to the user's
        // own number, appears only when the current forward number differs from the stored user
        // id.
        if(ajuraNumberModel.getCallPriority() == 0)
        {
            listItem1.setText(getString(R.string.forward_to_app));
            listItem3.setText(getString(R.string.btnfowardto));

            if(!TextUtils.equals(ajuraNumberModel.getForwardNumber(), AppSharedPreferences.getUserId(getActivity())))
            {
                divider.setVisibility(View.VISIBLE);
                listItem2.setVisibility(View.VISIBLE);
                listItem2.setText(getString(R.string.forward_to_my_number));


            }
        }
        else
        {
            // With calls going to the app the first item offers the user's own number; listItem2
            // keeps its layout visibility.
            listItem1.setText(getString(R.string.forward_to_my_number));
            listItem3.setText(getString(R.string.btnfowardto));

        }

        // Not cancelable, so only an item or the No button closes it.
        dialog.setCancelable(false);

        listItem1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Priority is rechecked at click time from the model. For 0 the request sends
                // priority 1 and logs an analytics event, otherwise the model is pointed at the
                // user's own number and the update is sent.
                if(ajuraNumberModel.getCallPriority() == 0)
                {
                    SendAjuraGlobalNumberPriority sendGN = new SendAjuraGlobalNumberPriority(getActivity(),1,ajuraNumberModel, forwardingChangeHandler);
                    sendGN.send();

                    Map<String, String> eventValue = new HashMap<String, String>();
                    eventValue.put("Action", "Forward to App");
                    AnalyticsEvent.addEvent("Ajura Global Number", eventValue);

                }
                else
                {
                    // The model is changed before the request runs, so the handler redraw shows
                    // the new number once the reply arrives.
                    ajuraNumberModel.setForwardNumber(AppSharedPreferences.getUserId(getActivity()));
                    ajuraNumberModel.setCountryIso(AppSharedPreferences.getCountryISO(getActivity()));

                    UpdateForwardNumberHTTPRequest update = new UpdateForwardNumberHTTPRequest(getActivity(), ajuraNumberModel, forwardingChangeHandler);
                    update.update();
                }



                dialog.dismiss();
            }
        });
        listItem2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Same as the non-zero branch of listItem1: forwarding is moved to the user id and
                // country ISO from shared preferences.
                ajuraNumberModel.setForwardNumber(AppSharedPreferences.getUserId(getActivity()));
                ajuraNumberModel.setCountryIso(AppSharedPreferences.getCountryISO(getActivity()));

                UpdateForwardNumberHTTPRequest update = new UpdateForwardNumberHTTPRequest(getActivity(), ajuraNumberModel, forwardingChangeHandler);
                update.update();

                dialog.dismiss();
            }
        });
        listItem3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The model travels as a parcelable argument to ChangeForwardNumber, and the back
                // stack entry lets Back return to this screen.
                ChangeForwardNumber changecontact = new ChangeForwardNumber();
                Bundle extra = new Bundle();
                extra.putParcelable("ajura_number_model", ajuraNumberModel);
                changecontact.setArguments(extra);

                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, changecontact, "ForwardAjuraNumber").addToBackStack(null)
                        .commit();

                dialog.dismiss();
            }
        });
        dialogButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Ignores the message contents; any message simply redraws the forwarding section from the
     * current model.
     */
    public class ForwardingChangeHandler extends PauseHandler
    {

        @Override
        protected final void handleMessage(FragmentActivity activity, Message msg)
        {
            changeForwardingInUi();
        }
    }
}
