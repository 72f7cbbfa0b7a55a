package com.renvenor.app.weather;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;

/**
 * Asks for a city name and shows that city's weather in WeatherOtherCityFragment.
 */
public class CitySearchWeb extends Fragment implements View.OnClickListener {

    private static final String TAG = "CitySearchWeb";
    public static final String FRAGMENT_TAG = "CitySearchWeb";
    private EditText cityNameField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast fails if the host is not MainActivity. That is only logged.
        try {
            ((MainActivity) getActivity()).setDrawerIndicatorEnabled(false);
        } catch (Exception e) {
            Logger.logStackTrace(5, TAG, e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_city_search_web, container, false);
        cityNameField = (EditText) rootView.findViewById(R.id.cityName);
        rootView.findViewById(R.id.searchCity).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        String city = cityNameField.getText().toString().trim();
        // An empty field does nothing.
        if (city.length() == 0) {
            return;
        }
        AppUtils.hideSoftKeyPad(getActivity());
        WeatherOtherCityFragment fragment = new WeatherOtherCityFragment();
        Bundle args = new Bundle();
        args.putString(WeatherOtherCityFragment.CITY, city);
        fragment.setArguments(args);
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, WeatherOtherCityFragment.FRAGMENT_TAG)
                .addToBackStack(WeatherOtherCityFragment.FRAGMENT_TAG).commit();
        try {
            ((MainActivity) getActivity()).setFragment(fragment);
        } catch (Exception e) {
            Logger.logStackTrace(5, TAG, e);
        }
    }
}
