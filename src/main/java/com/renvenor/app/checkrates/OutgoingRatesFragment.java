/*
 * Shows per-minute prices for calling from one country to another, read from the local check-rates
 * content provider. The from-country starts as the one whose ISO code is saved in shared
 * preferences. Creating the view at once opens the country picker for the destination. Each picker
 * result comes back through onActivityResult to setCountry, which updates the name, flag and
 * Country for that side before showRate rebuilds the price table. showRate gets mobile and
 * landline rows for both countries through getRate and fills five price fields, using -1 for "no
 * rate" and showing it as NA. A Facebook native ad is loaded into the same view when the device is
 * online and is torn down in onDestroyView.
 */
package com.renvenor.app.checkrates;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.analyticsevents.AnalyticsEvent;
import com.renvenor.app.buycredits.BuyCreditsActivity;
import com.renvenor.app.database.tables.TableCheckRates;
import com.renvenor.app.subscription.Country;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OutgoingRatesFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "OutgoingRatesFragment";
    /**
     * Keys passed to setCountryFlag; only FROM_COUNTRY is compared there, so any other value
     * updates the destination flag.
     */
    private static final String FROM_COUNTRY = "from_country";
    private static final String TO_COUNTRY = "to_country";
    /**
     * Sent with startActivityForResult and returned to onActivityResult, where setCountry uses
     * them to decide which side the picked country fills.
     */
    private static final int REQUEST_CODE_FROM_COUNTRY = 1;
    private static final int REQUEST_CODE_TO_COUNTRY = 2;
    /**
     * Internal codes that getRate maps the provider's callType text onto.
     */
    private static final int CALL_TYPE_MOBILE = 1;
    private static final int CALL_TYPE_LANDLINE = 2;
    Country fromCountry = null;
    Country toCountry = null;
    /**
     * Boxed per-minute rates, where -1 means the country has no row of that call type; showRate
     * resets all four on every call.
     */
    Double fromMobileRate;
    Double toMobileRate;
    Double fromLandlineRate;
    Double toLandlineRate;
    RelativeLayout toCountryLayout;
    LinearLayout fromCountryLayout;
    /**
     * Set only by setFromCountry, and showRate needs it non-null. Picking a new from-country
     * through the picker replaces fromCountry but not this string.
     */
    String fromCountryNameStr = null;
    private String currencySign = "$";
    private ImageView fromCountryFlag;
    private ImageView toCountryFlag;
    private RelativeLayout ratesLayout;
    private TextView textMobileCallback;
    private TextView textLandlineCallback;
    private TextView textMobileAjuraout;
    private TextView textLandlineAjuraout;
    private TextView fromCountryName;
    private Button buyCredit;
    private TextView textMobileCallout;
    private TextView toCountryName;
    private ArrayList<OutgoingRate> toCountryRate;
    private ArrayList<OutgoingRate> fromCountryRate;
    /**
     * Built once from currencySign during field initialization, which works because currencySign
     * is declared above it; changing currencySign later does not change this format. It keeps at
     * most three decimals, so 12.5 prints as "$ 12.5/min".
     */
    DecimalFormat rateFormat = new DecimalFormat(currencySign + " ##.###/min");
    /**
     * Holds the ISO code of the last country picked, whichever side it was for.
     */
    private String countryIso = null;
    private NativeAd nativeAd;
    private LinearLayout nativeAdContainer;
    private LinearLayout adView;

    /**
     * A null URI changes nothing.
     */
    private void setCountry(Uri countryUri, int requestCode) {
        if (countryUri != null) {
            String strDestinationName;
            String[] PROJECTION = new String[]{
                    "_id",
                    "destinationName",
                    "countryISO"};
            // Only the first row of the result is read, giving the name and ISO code of the picked
            // country.
            Cursor cursor = getActivity().getContentResolver().query(countryUri,
                    PROJECTION, null, null, null);
            if (null != cursor) {
                cursor.moveToFirst();
                strDestinationName = cursor.getString(cursor.getColumnIndexOrThrow("destinationName"));
                countryIso = cursor.getString(cursor.getColumnIndexOrThrow("countryISO"));
                Country country = new Country(strDestinationName);
                country.setIsoCode(countryIso);
                // The request code of the picker launch decides which side gets the name, flag and
                // Country; an unknown code changes neither side but still leads to showRate.
                switch (requestCode) {
                    case REQUEST_CODE_FROM_COUNTRY: {
                        fromCountryName.setText(strDestinationName);
                        setCountryFlag(FROM_COUNTRY, countryIso, strDestinationName);
                        fromCountry = country;
                        break;
                    }

                    case REQUEST_CODE_TO_COUNTRY:
                        toCountryName.setText(strDestinationName);
                        setCountryFlag(TO_COUNTRY, countryIso, strDestinationName);
                        toCountry = country;
                        break;
                    default:
                        break;
                }
                cursor.close();
            }
            // showRate resets the cached rates to -1 first, so a call type the country has no row
            // for shows "NA". The catch logs any other failure and leaves the screen up.
            try {
                showRate();
            } catch (Exception e) {
                Logger.logStackTrace(5, TAG, e);
            }
        }
    }

    private void showNativeAd(final View parent) {
        Logger.logDebug(5, TAG, "showNativeAd");
        // The ad placement id comes from a string resource.
        nativeAd = new NativeAd(getActivity(), getString(R.string.FB_BANNER_CARD_STYLE_CHECK_RATES));
        nativeAd.setAdListener(new AdListener() {

            @Override
            public void onError(Ad ad, AdError error) {
                Logger.logDebug(5, TAG, "onError : " + error.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                try {
                    Logger.logDebug(5, TAG, "onAdLoaded");
                    // The ad UI is built only after a successful load, and the whole build is
                    // inside try, so a missing view in the ad layout is logged instead of crashing
                    // the screen.
                    nativeAdContainer = (LinearLayout) parent.findViewById(R.id.native_ad_container);
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    adView = (LinearLayout) inflater.inflate(R.layout.layout_facebook_ad_network, nativeAdContainer, false);
                    // The inflated ad layout is appended to the container, not put in place of
                    // earlier children.
                    nativeAdContainer.addView(adView);

                    // Create native UI using the ad metadata.
                    ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                    MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
                    TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
                    TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
                    Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

                    // Set the Text.
                    nativeAdTitle.setText(nativeAd.getAdTitle());
                    nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                    nativeAdBody.setText(nativeAd.getAdBody());
                    nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

                    // Download and display the ad icon.
                    NativeAd.Image adIcon = nativeAd.getAdIcon();
                    NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

                    // Download and display the cover image.
                    nativeAdMedia.setNativeAd(nativeAd);

                    // Add adChoices icon
                    LinearLayout adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
                    AdChoicesView adChoicesView = new AdChoicesView(getActivity(), nativeAd, true);
                    adChoicesContainer.addView(adChoicesView);

                    // Register the Title and CTA button to listen for clicks.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(nativeAdCallToAction);
                    // The whole container is registered with the ad, but only the title and the
                    // call-to-action button respond to clicks.
                    nativeAd.registerViewForInteraction(nativeAdContainer, clickableViews);
                } catch (Exception e) {
                    Logger.logStackTrace(5, TAG, e);
                }
            }


            @Override
            public void onAdClicked(Ad ad) {
                Logger.logDebug(5, TAG, "onAdClicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Logger.logDebug(5, TAG, "onLoggingImpression");
            }
        });


        // Load an ad
        if (nativeAd != null) {
            nativeAd.loadAd();
        }
    }


    private void showRate() {
        // Rates are shown only once there is a from-country name and the destination label has
        // text; otherwise the rates block is hidden.
        if (fromCountryNameStr != null && toCountryName.getText().length() != 0) {
            ratesLayout.setVisibility(View.VISIBLE);
            fromMobileRate = fromLandlineRate = toMobileRate = toLandlineRate = -1d;
            fromCountryRate = getRate(fromCountry.getCountryName());
            // When a country has several rows of the same call type, the last one read wins.
            for (int i = 0; i < fromCountryRate.size(); i++) {
                OutgoingRate outgoingRateFrom = fromCountryRate.get(i);
                if (outgoingRateFrom.callType == CALL_TYPE_MOBILE) {
                    // Double.valueOf throws on null or non-numeric text. The exception leaves
                    // showRate at once, so later labels keep their old text, and setCountry's
                    // catch handles it.
                    fromMobileRate = Double.valueOf(outgoingRateFrom.ratePerMin);
                    Logger.logDebug(5, TAG, "fromCountryRate fromMobile : " + fromMobileRate);
                } else if (outgoingRateFrom.callType == CALL_TYPE_LANDLINE) {
                    fromLandlineRate = Double.valueOf(outgoingRateFrom.ratePerMin);
                    Logger.logDebug(5, TAG, "fromCountryRate fromLandline : " + fromLandlineRate);
                }
            }

            toCountryRate = getRate(toCountry.getCountryName());
            for (int i = 0; i < toCountryRate.size(); i++) {
                OutgoingRate outgoingRateTo = toCountryRate.get(i);
                if (outgoingRateTo.callType == CALL_TYPE_MOBILE) {
                    toMobileRate = Double.valueOf(outgoingRateTo.ratePerMin);
                    Logger.logDebug(5, TAG, "toCountryRate toMobile : " + fromMobileRate);
                } else if (outgoingRateTo.callType == CALL_TYPE_LANDLINE) {
                    toLandlineRate = Double.valueOf(outgoingRateTo.ratePerMin);
                    Logger.logDebug(5, TAG, "toCountryRate toLandline : " + toLandlineRate);
                }
            }

            // The -1 sentinel formats to exactly rateFormat.format(-1), so replacing that string
            // turns the whole label into NA, while a real rate passes through unchanged.
            textLandlineAjuraout.setText(rateFormat.format(toLandlineRate).toString().replace(rateFormat.format(-1), "NA"));
            // The callback price is the sum of two legs, from-country mobile plus destination
            // rate. For example, 0.02 + 0.05 is shown as "$ 0.07/min"; a leg without a rate (-1)
            // makes it "NA".
            Double rate = fromMobileRate + toLandlineRate;
            textLandlineCallback.setText(fromMobileRate == -1 || toLandlineRate == -1 ? "NA" : rateFormat.format(rate));

            // The mobile ajuraout label and the mobile callout label both show the destination's
            // mobile rate.
            textMobileAjuraout.setText(rateFormat.format(toMobileRate).toString().replace(rateFormat.format(-1), "NA"));
            rate = fromMobileRate + toMobileRate;
            textMobileCallback.setText(fromMobileRate == -1 || toMobileRate == -1 ? "NA" : rateFormat.format(rate));
            textMobileCallout.setText(rateFormat.format(toMobileRate).toString().replace(rateFormat.format(-1), "NA"));

            // When the DID status for the from-country's ISO code is anything but 1, the callout
            // and landline ajuraout labels are forced to NA. The mobile ajuraout and both callback
            // labels keep their computed values.
            if (AppUtils.checkDIDStatus(getActivity(), fromCountry.getIsoCode()) != 1) {
                textMobileCallout.setText("NA");
                textLandlineAjuraout.setText("NA");
            }

            // These locals shadow the Country fields. The analytics event is sent only when both
            // country names are non-null.
            String fromCountry = this.fromCountry.getCountryName();
            String toCountry = this.toCountry.getCountryName();

            if (fromCountry != null && toCountry != null) {
                // Send event for analytics
                Map<String, String> dimensions = new HashMap<>();
                dimensions.put("Action", "Outgoing");
                dimensions.put("Calling From", fromCountry);
                dimensions.put("Calling To", toCountry);
                AnalyticsEvent.addEvent("Check Rates", dimensions);
            }

        } else {
            ratesLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Collects every rate row whose destinationName equals countryName exactly, as call-type code
     * plus rate text. It returns an empty list when the query gives no cursor or no rows, and then
     * showRate keeps -1 for that country.
     */
    public ArrayList<OutgoingRate> getRate(String countryName) {
        ArrayList<OutgoingRate> rateArrList = new ArrayList<>();

        String[] PROJECTION = new String[]{
                "destinationName",
                "callType",
                "ratePerMin"};
        Cursor cursor = getActivity().getContentResolver().query(TableCheckRates.CONTENT_URI,
                PROJECTION, "destinationName=?", new String[]{countryName}, null);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return rateArrList;
        }
        if (cursor.moveToFirst()) {
            do {
                OutgoingRate outgoingRate;
                int callType;
                int columnIndex = cursor.getColumnIndex("ratePerMin");
                String ratePerMin = cursor.getString(columnIndex);

                columnIndex = cursor.getColumnIndex("callType");
                String callTypeStr = cursor.getString(columnIndex);
                // The match ignores case. Any text other than Mobile or Landline is counted as
                // mobile and can therefore overwrite the mobile rate in showRate.
                if (callTypeStr.equalsIgnoreCase("Mobile")) {
                    callType = CALL_TYPE_MOBILE;
                } else if (callTypeStr.equalsIgnoreCase("Landline")) {
                    callType = CALL_TYPE_LANDLINE;
                } else {
                    callType = CALL_TYPE_MOBILE;
                }
                outgoingRate = new OutgoingRate(callType, ratePerMin);
                rateArrList.add(outgoingRate);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return rateArrList;
    }

    /**
     * One provider row as showRate needs it. The rate stays as the provider's text until showRate
     * parses it.
     */
    private class OutgoingRate {
        int callType;
        String ratePerMin;

        public OutgoingRate(int callType, String ratePerMin) {
            this.callType = callType;
            this.ratePerMin = ratePerMin;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.logDebug(Log.INFO, TAG, "onActivityResult");
        // A cancelled picker leaves both countries and the rates as they were.
        if (Activity.RESULT_OK == resultCode) {
            // The picker must return the chosen row's URI under "country_uri"; when the extra is
            // absent, setCountry receives null and changes nothing.
            Uri countryUri = (Uri) data.getParcelableExtra("country_uri");
            Logger.logDebug(Log.INFO, TAG, "Country uri" + countryUri);
            setCountry(countryUri, requestCode);
        }

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Both country rows open the same picker and differ only in request code. Buy credit is
        // started without expecting a result.
        switch (v.getId()) {
            case R.id.from_country_layout:
                intent = new Intent(getActivity(), OutgoingCountryListActivity.class);
                startActivityForResult(intent, REQUEST_CODE_FROM_COUNTRY);
                break;
            case R.id.to_country_layout:
                intent = new Intent(getActivity(), OutgoingCountryListActivity.class);
                startActivityForResult(intent, REQUEST_CODE_TO_COUNTRY);
                break;
            case R.id.buyCredit:
                intent = new Intent(getActivity(), BuyCreditsActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // inflating the view
        View v = inflater.inflate(R.layout.fragment_outgoing_rates, container, false);

        // All views are bound before setFromCountry runs, because it writes into fromCountryName.
        fromCountryLayout = (LinearLayout) v.findViewById(R.id.from_country_layout);
        toCountryLayout = (RelativeLayout) v.findViewById(R.id.to_country_layout);

        fromCountryLayout.setOnClickListener(this);
        toCountryLayout.setOnClickListener(this);

        fromCountryName = (TextView) v.findViewById(R.id.calling_from);
        toCountryName = (TextView) v.findViewById(R.id.calling_to);
        ratesLayout = (RelativeLayout) v.findViewById(R.id.rates_layout);
        fromCountryFlag = (ImageView) v.findViewById(R.id.fromCountryFlag);
        toCountryFlag = (ImageView) v.findViewById(R.id.toCountryFlag);

        textLandlineAjuraout = (TextView) v.findViewById(R.id.textLandlineAjuraout);
        textMobileAjuraout = (TextView) v.findViewById(R.id.textMobileAjuraout);
        textLandlineCallback = (TextView) v.findViewById(R.id.textLandlineCallback);
        textMobileCallback = (TextView) v.findViewById(R.id.textMobileCallback);
        textMobileCallout = (TextView) v.findViewById(R.id.textMobileCallout);
        buyCredit = (Button) v.findViewById(R.id.buyCredit);
        buyCredit.setOnClickListener(this);
        setFromCountry();
        if (AppUtils.isInternetAvailable(getActivity())) {
            showNativeAd(v);
        }
        // Each time the view is created, the destination picker opens straight away, so the user
        // lands on choosing where to call.
        final Intent intent = new Intent(getActivity(), OutgoingCountryListActivity.class);
        startActivityForResult(intent, REQUEST_CODE_TO_COUNTRY);
        return v;

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // The ad is unregistered from its views and destroyed before the fragment's views go away.
        // Clearing the field means a later call finds nothing to release.
        if (nativeAd != null) {
            nativeAd.unregisterView();
            nativeAd.destroy();
            nativeAd = null;
        }
        super.onDestroyView();
    }

    /**
     * Looks up a flag drawable whose name AppUtils.getCountryFlag derives from the ISO code and
     * country name, and shows noflag when no such drawable exists.
     */
    public void setCountryFlag(String countryType, String isoCode, String countryName) {
        String countryFlag = AppUtils.getCountryFlag(isoCode, countryName);
        int resId;
        final String path = "drawable" + "/" + countryFlag;
        // getIdentifier returns 0 when the drawable is not found, which is what the noflag
        // fallback checks for.
        resId = getResources().getIdentifier(path, null, AppUtils.getMainPackageName(getActivity()));
        if (countryType.equalsIgnoreCase(FROM_COUNTRY)) {
            fromCountryFlag.setVisibility(View.VISIBLE);
            if (resId != 0) {
                fromCountryFlag.setImageResource(resId);
            } else
                fromCountryFlag.setImageResource(R.drawable.noflag);
        } else {
            toCountryFlag.setVisibility(View.VISIBLE);
            if (resId != 0) {
                toCountryFlag.setImageResource(resId);
            } else
                toCountryFlag.setImageResource(R.drawable.noflag);
        }
    }

    /**
     * Builds the from-side Country from the ISO code saved in shared preferences, filling in its
     * name and dialing code through AppUtils, and shows the name.
     */
    public void setFromCountry() {
        String mCountryIso = AppSharedPreferences.getCountryISO(getActivity());
        Logger.logDebug(Log.WARN, TAG, "mCountryIso : " + mCountryIso);
        fromCountryNameStr = AppUtils.getCountryNameByIso(getActivity(), mCountryIso);
        fromCountryName.setText(fromCountryNameStr);
        fromCountry = new Country(fromCountryNameStr);
        String iCode = AppUtils.getCountryCodeByIso(getActivity(), mCountryIso);
        fromCountry.setCountryCode(iCode);
        fromCountry.setIsoCode(mCountryIso);
        Logger.logDebug(Log.WARN, TAG, "cCode : " + fromCountry.getCountryCode());
        Logger.logDebug(Log.WARN, TAG, "iCode : " + fromCountry.getIsoCode());
        Logger.logDebug(Log.WARN, TAG, "cName : " + fromCountry.getCountryName());
    }

}
