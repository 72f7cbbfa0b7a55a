/*
 * Shows the current weather and a three-day forecast returned by WeatherUtils, and lets the user
 * switch temperature units or pick another city. onCreate loads the icon font and logs an
 * analytics event. onCreateView binds the views and fills them through updateDailyWeatherInUi and
 * updateForcastWeatherInUi. The options menu toggles the stored Celsius preference and then runs
 * both fills again. If filling the current weather fails, the weatherAvailable flag is cleared,
 * and onPrepareOptionsMenu then shows no unit menu. Temperatures arrive as Celsius strings and are
 * converted only at display time, when the preference asks for Fahrenheit.
 */
package com.renvenor.app.weather;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.analyticsevents.AnalyticsEvent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Show the  weather of user's current city
 */
public class WeatherFragment extends Fragment implements View.OnClickListener {

    public static final String CITY = "city";
    private static final String TAG = "WeatherFragment";
    public static final String FRAGMENT_TAG = "WeatherFragment";

    /**
     * These two views trade places in the catch of updateDailyWeatherInUi: the weather layout is
     * hidden and the error text is shown when the current weather cannot be displayed.
     */
    LinearLayout weatherLayout;
    TextView errorMessage;
    private Button searchCity;
    /**
     * Loaded in onCreate from the weather.ttf asset and applied to the four icon views in
     * onCreateView, so the strings from WeatherUtils.getWeatherIcon are drawn in this font.
     */
    private Typeface weatherFont;

    private TextView cityField;
    private TextView lastUpdated;
    private TextView weather_condition;
    private TextView humidityField;

    /**
     * Slot 1 holds today's current weather; slots 2 to 4 hold entries 0 to 2 of the forecast list,
     * in list order.
     */
    private TextView weatherIcon1;
    private TextView weatherIcon2;
    private TextView weatherIcon3;
    private TextView weatherIcon4;

    private TextView weatherTemp1;
    private TextView weatherTemp2;
    private TextView weatherTemp3;
    private TextView weatherTemp4;

    /**
     * Only today has separate high and low views; each forecast slot puts its low and high into
     * one text.
     */
    private TextView weatherTemp1High;
    private TextView weatherTemp1Low;

    private TextView weatherDay2;
    private TextView weatherDay3;
    private TextView weatherDay4;

    private String degreeSign = "\u00B0";
    Calendar calendar = Calendar.getInstance();
    /**
     * Starts true and is set to false only in the catch of updateDailyWeatherInUi. Nothing in this
     * class sets it back, so after one failure the unit menu stays hidden for this fragment
     * instance.
     */
    boolean weatherAvailable=true;


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this, the fragment's onPrepareOptionsMenu and onOptionsItemSelected are not
        // called, and the unit toggle would never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onClick(View view) {
        // Only the search-city button registers this listener, in onCreateView.
        switch (view.getId()) {
            case R.id.setAnotherWeatherCity:
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                CitySearchWeb citySearchWeb = new CitySearchWeb();
                // The transaction goes on the back stack so that Back returns to this screen.
                // MainActivity is told about the new fragment after the commit; a failed cast is
                // only logged and leaves the committed transaction in place.
                fragmentManager.beginTransaction().replace(R.id.container, citySearchWeb, CitySearchWeb.FRAGMENT_TAG).addToBackStack(CitySearchWeb.FRAGMENT_TAG).commit();
                try {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.setFragment(citySearchWeb);
                } catch (Exception e) {
                    Logger.logStackTrace(5, TAG, e);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logDebug(5, TAG, "on create");
        try {
            //hiding hamburger button
            MainActivity mainActivity = (MainActivity) getActivity();
            // Hides the drawer toggle while this screen is shown. If the host is not a
            // MainActivity, the cast exception is logged and creation continues.
            mainActivity.setDrawerIndicatorEnabled(false);
        }catch (Exception e){
            Logger.logStackTrace(5, TAG, e);
        }
        // This must run before onCreateView applies the font; the fragment lifecycle calls
        // onCreate first.
        weatherFont = Typeface.createFromAsset(getActivity().getAssets(), "weather.ttf");
        try{
            // Logs an analytics event with the current city only when weather data exists. Any
            // failure here is logged and does not stop the fragment.
            WeatherModel weatherItemModel = WeatherUtils.getDailyWeather(getContext());
            if (weatherItemModel!=null){
                String cityName=weatherItemModel.getLocation();
                Map<String, String> weatherPropertyMap = new HashMap<>();
                weatherPropertyMap.put("Action", "Current City");
                weatherPropertyMap.put("City_Name", cityName);
                AnalyticsEvent.addEvent("Weather", weatherPropertyMap);
            }
        }catch (Exception e){
            Logger.logStackTrace(5,TAG,e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_weather, container, false);
        weatherLayout= (LinearLayout) rootView.findViewById(R.id.weatherLayout);
        errorMessage= (TextView) rootView.findViewById(R.id.error_message);
        searchCity = (Button) rootView.findViewById(R.id.setAnotherWeatherCity);
        searchCity.setOnClickListener(WeatherFragment.this);
        cityField = (TextView) rootView.findViewById(R.id.weatherLocation);
        lastUpdated = (TextView) rootView.findViewById(R.id.weatherLastUpdated);
        humidityField = (TextView) rootView.findViewById(R.id.humidity_details_field);
        weather_condition = (TextView) rootView.findViewById(R.id.weather_condition);
        weatherIcon1 = (TextView) rootView.findViewById(R.id.weatherIcon1);
        weatherIcon2 = (TextView) rootView.findViewById(R.id.weatherIcon2);
        weatherIcon3 = (TextView) rootView.findViewById(R.id.weatherIcon3);
        weatherIcon4 = (TextView) rootView.findViewById(R.id.weatherIcon4);
        weatherTemp1 = (TextView) rootView.findViewById(R.id.weatherTemp1);
        weatherTemp1High = (TextView) rootView.findViewById(R.id.weatherTemperatureHigh);
        weatherTemp1Low = (TextView) rootView.findViewById(R.id.weatherTemperatureLow);
        weatherTemp2 = (TextView) rootView.findViewById(R.id.weatherTemp2);
        weatherTemp3 = (TextView) rootView.findViewById(R.id.weatherTemp3);
        weatherTemp4 = (TextView) rootView.findViewById(R.id.weatherTemp4);
        weatherDay2 = (TextView) rootView.findViewById(R.id.weatherDay2);
        weatherDay3 = (TextView) rootView.findViewById(R.id.weatherDay3);
        weatherDay4 = (TextView) rootView.findViewById(R.id.weatherDay4);

        weatherIcon1.setTypeface(weatherFont);
        weatherIcon2.setTypeface(weatherFont);
        weatherIcon3.setTypeface(weatherFont);
        weatherIcon4.setTypeface(weatherFont);
        // Both fills run after every view lookup because they write into the fields bound above.
        // The daily fill may hide the layout and show the error text instead.
        updateDailyWeatherInUi();
        updateForcastWeatherInUi();
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including items other than action_settings.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Flips the stored unit and retitles the item to the unit it now offers: if Celsius
            // was on, it is switched off and the title shows the Celsius label. The two fills then
            // redraw the temperatures, and invalidateOptionsMenu rebuilds the menu through
            // onPrepareOptionsMenu.
            if (AppSharedPreferences.isShowWeatherInCelcius(getActivity())) {
                item.setTitle(getString(R.string.action_celsius));
                AppSharedPreferences.saveShowWeatherInCelcius(getActivity(), false);
            } else {
                item.setTitle(getString(R.string.action_fahrenheit));
                AppSharedPreferences.saveShowWeatherInCelcius(getActivity(), true);
            }
            updateDailyWeatherInUi();
            updateForcastWeatherInUi();
            getActivity().invalidateOptionsMenu();
        }
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Logger.logDebug(5, TAG, "onPrepareOptionsMenu");
        // Clearing first keeps repeated calls from stacking both unit menus; when weatherAvailable
        // is false the menu stays empty.
        menu.clear();
        if(weatherAvailable) {
            // The menu inflated is the opposite of the current unit: the Fahrenheit menu while
            // Celsius is on, and the Celsius menu otherwise.
            if (AppSharedPreferences.isShowWeatherInCelcius(getActivity())) {
                getActivity().getMenuInflater().inflate(R.menu.settings_fahrenheit, menu);
            } else {
                getActivity().getMenuInflater().inflate(R.menu.settings_celsius, menu);
            }
        }
    }

    public void updateDailyWeatherInUi() {
        Logger.logDebug(5, TAG, "updateDailyWeatherInUi");
        try {
            // Any exception in this block, such as an unparsable temperature, hides the weather
            // layout, shows the error message and disables the unit menu. A null model leaves
            // every view untouched.
            WeatherModel dailyWeatherItemList = WeatherUtils.getDailyWeather(getContext());
            if (dailyWeatherItemList !=null) {
                Logger.logDebug(5, TAG, "daily weather not null");
                String cityName = dailyWeatherItemList.getLocation();
                Logger.logDebug(5, TAG, "cityName:" + cityName);
                cityField.setText(cityName);
                weather_condition.setText(dailyWeatherItemList.getWeatherCondition());
                humidityField.setText(getString(R.string.humidity) + " " + dailyWeatherItemList.getHumidity());
                if (AppSharedPreferences.isShowWeatherInCelcius(getActivity())) {
                    // In Celsius mode the current temperature is parsed and printed with no
                    // decimals. DecimalFormat rounds half-even by default, so "21.6" shows as 22°C
                    // and "22.5" as 22°C. A null or non-numeric value throws here and ends in the
                    // catch. High and low are shown as received.
                    float temp = Float.parseFloat(dailyWeatherItemList.getTemperature());
                    DecimalFormat format = new DecimalFormat();
                    format.setMaximumFractionDigits(0);
                    weatherTemp1.setText(format.format(temp) + degreeSign + "C");
                    weatherTemp1High.setText(getString(R.string.temp_h) + dailyWeatherItemList.getMaxTemp() + degreeSign);
                    weatherTemp1Low.setText(getString(R.string.temp_l) + dailyWeatherItemList.getMinTemp() + degreeSign);
                } else {
                    // In Fahrenheit mode all three values go through
                    // WeatherUtils.celsiusToFahrenheit, and only the current temperature gets the
                    // F suffix.
                    weatherTemp1.setText(WeatherUtils.celsiusToFahrenheit(dailyWeatherItemList.getTemperature()) + degreeSign + "F");
                    weatherTemp1High.setText(getString(R.string.temp_h) + WeatherUtils.celsiusToFahrenheit(dailyWeatherItemList.getMaxTemp()) + degreeSign);
                    weatherTemp1Low.setText(getString(R.string.temp_l) + WeatherUtils.celsiusToFahrenheit(dailyWeatherItemList.getMinTemp()) + degreeSign);
                }
                lastUpdated.setText(getString(R.string.last_updated) + " " + dailyWeatherItemList.getDate());
                String weatherIcon = WeatherUtils.getWeatherIcon(getActivity(), dailyWeatherItemList.getIcon());
                weatherIcon1.setText(weatherIcon);
            }
        }catch (Exception e){
            Logger.logStackTrace(5,TAG,e);
            weatherLayout.setVisibility(View.GONE);
            errorMessage.setVisibility(View.VISIBLE);
            weatherAvailable=false;
        }

    }


    public void updateForcastWeatherInUi() {
       // Unlike the daily fill, this method has no try/catch, so exceptions reach the caller. A
       // non-null list must hold at least three entries, since indexes 0 to 2 are read directly
       // into slots 2 to 4.
       ArrayList<WeatherModel> forcastweatherItemList = WeatherUtils.getForcastWeather(getContext());
        if(forcastweatherItemList!=null) {
            Logger.logDebug(5, TAG, "forcastweatherItemList size:" + forcastweatherItemList.size());

            WeatherModel weatherItemModel1 = forcastweatherItemList.get(0);
            weatherIcon2.setText(WeatherUtils.getWeatherIcon(getActivity(), weatherItemModel1.getIcon()));
            weatherDay2.setText(WeatherUtils.getDay(getActivity(), weatherItemModel1.getDay()));

            WeatherModel weatherItemModel2 = forcastweatherItemList.get(1);
            weatherIcon3.setText(WeatherUtils.getWeatherIcon(getActivity(), weatherItemModel2.getIcon()));
            weatherDay3.setText(WeatherUtils.getDay(getActivity(), weatherItemModel2.getDay()));

            WeatherModel weatherItemModel3 = forcastweatherItemList.get(2);
            weatherIcon4.setText(WeatherUtils.getWeatherIcon(getActivity(), weatherItemModel3.getIcon()));
            weatherDay4.setText(WeatherUtils.getDay(getActivity(), weatherItemModel3.getDay()));

            if (AppSharedPreferences
                    .isShowWeatherInCelcius(getActivity())) {
                // Each forecast text shows the low, a slash, then the high, both followed by a
                // degree sign with no unit letter.
                weatherTemp2.setText(getString(R.string.temp_l) + weatherItemModel1.getMinTemp() + degreeSign + "/" + getString(R.string.temp_h) + weatherItemModel1.getMaxTemp() + degreeSign);
                weatherTemp3.setText(getString(R.string.temp_l) + weatherItemModel2.getMinTemp() + degreeSign + "/" + getString(R.string.temp_h) + weatherItemModel2.getMaxTemp() + degreeSign);
                weatherTemp4.setText(getString(R.string.temp_l) + weatherItemModel3.getMinTemp() + degreeSign + "/" + getString(R.string.temp_h) + weatherItemModel3.getMaxTemp() + degreeSign);
            } else {
                // Same layout as above, with both bounds converted through celsiusToFahrenheit
                // first.
                weatherTemp2.setText(getString(R.string.temp_l) + WeatherUtils.celsiusToFahrenheit(weatherItemModel1.getMinTemp()) + degreeSign + "/" + getString(R.string.temp_h) + WeatherUtils.celsiusToFahrenheit(weatherItemModel1.getMaxTemp()) + degreeSign);
                weatherTemp3.setText(getString(R.string.temp_l) + WeatherUtils.celsiusToFahrenheit(weatherItemModel2.getMinTemp()) + degreeSign + "/" + getString(R.string.temp_h) + WeatherUtils.celsiusToFahrenheit(weatherItemModel2.getMaxTemp()) + degreeSign);
                weatherTemp4.setText(getString(R.string.temp_l) + WeatherUtils.celsiusToFahrenheit(weatherItemModel3.getMinTemp()) + degreeSign + "/" + getString(R.string.temp_h) + WeatherUtils.celsiusToFahrenheit(weatherItemModel3.getMaxTemp()) + degreeSign);
            }
        }
    }

}
