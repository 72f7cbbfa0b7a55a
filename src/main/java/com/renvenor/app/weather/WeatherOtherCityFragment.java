/*
 * Shows the current weather and a three-day forecast for the city passed in the fragment
 * arguments. onCreate loads the icon font, then onCreateView binds the views, applies that font
 * and starts WeatherHTTPRequest with the city name and a progress dialog. The result comes back
 * through weatherCallback. That callback either shows a connectivity dialog, fills the views
 * through updateDailyWeatherInUi and updateForcastWeatherInUi, or shows the error message when the
 * returned model has no location. A shared preference decides whether temperatures show as stored
 * Celsius values or are converted to Fahrenheit.
 */
package com.renvenor.app.weather;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvenor.app.MainActivity;
import com.renvenor.app.R;
import com.renvenor.app.Utility.AppSharedPreferences;
import com.renvenor.app.Utility.AppUtils;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.analyticsevents.AnalyticsEvent;
import com.renvenor.app.webtask.HTTPPostTask;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class WeatherOtherCityFragment extends Fragment
{
	private static final String TAG = "WeatherOtherCityFragment";

	public static final String CITY = "city";
	public static final String FRAGMENT_TAG = "WeatherOtherCityFragment";

	private TextView cityField, lastUpdated, weatherIcon1, weatherIcon2, weatherIcon3, weatherIcon4, weatherDay2,
			weatherDay3, weatherDay4, weatherTemp1, weatherTemp2, weatherTemp3, weatherTemp4, weatherTemp1High,
			weatherTemp1Low, humidityField, weather_condition, errorMessage;
	private LinearLayout weatherLayout = null;
	
	private Typeface weatherFont;
	/**
	 * Appended after every temperature this fragment shows, in both the Celsius and the Fahrenheit
	 * branches.
	 */
	private String degreeSign = "\u00b0";
	
	Calendar calendar = Calendar.getInstance();

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		// Opting into the options menu makes the framework call onPrepareOptionsMenu, which then
		// clears every item, so this screen shows no menu entries.
		super.onActivityCreated(savedInstanceState);

		// Setting for options menu.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The cast fails if the host activity is not a MainActivity; the exception is only logged,
		// so the fragment still gets created.
		try
		{
			// Hides the navigation drawer indicator while this fragment is shown.
			((MainActivity) getActivity()).setDrawerIndicatorEnabled(false);
		}
		catch (Exception e)
		{
			Logger.logStackTrace(5, TAG, e);
		}
		// Loaded here because onCreate runs before onCreateView, which applies this font to the
		// four icon views; their text comes from WeatherUtils.getWeatherIcon.
		weatherFont = Typeface.createFromAsset(getActivity().getAssets(), "weather.ttf");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		// Initializing all the views.
		View rootView = inflater.inflate(R.layout.fragment_weather_other_city, container, false);
		weatherLayout = (LinearLayout) rootView.findViewById(R.id.weatherLayout);
		errorMessage = (TextView) rootView.findViewById(R.id.error_message);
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

		// Setting Weather Font to the Icon
		weatherIcon1.setTypeface(weatherFont);
		weatherIcon2.setTypeface(weatherFont);
		weatherIcon3.setTypeface(weatherFont);
		weatherIcon4.setTypeface(weatherFont);
		
		
		// With no arguments, cityName stays null and is passed unchanged to the request.
		Bundle args = getArguments();
		String cityName = null;
		if (args != null)
		{
			cityName = args.getString(CITY);

		}
		Logger.logDebug(5, TAG, "args city:" + cityName);
		// The request starts on every onCreateView call, so the weather is fetched again each time
		// the view is rebuilt.
		ProgressDialog mDialog = HTTPPostTask.createProgressBarDefault(getActivity());
		WeatherHTTPRequest.executeTask(getActivity(), weatherCallback, mDialog, cityName);

		return rootView;

	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		// Removes items that the activity or other fragments added, so only the pass just before
		// display matters.
		menu.clear();

	}

/**
 * Created as a field initializer, so it exists before onCreateView hands it to WeatherHTTPRequest.
 */
WeatherHTTPRequest.WeatherCallback weatherCallback = new WeatherHTTPRequest.WeatherCallback() {

	@Override
	public void onPostExecute(boolean isError, WeatherModel weatherModel, ArrayList<WeatherModel> weatherItemList) {
		// On error the views are left as the layout inflated them, and only the dialog tells the
		// user.
		if (isError)
		{
			AppUtils.myDialog(getActivity(), getString(R.string.title_connectivity_issue), getString(R.string.connection_error_message));
			return;
		}
		// A null list skips everything, so neither the error message nor the weather layout
		// changes visibility.
		if (weatherItemList != null)
		{
			Logger.logDebug(5, TAG, "Result : " + weatherItemList);
			try
			{
				// A null weatherModel throws here; the catch below logs the exception and the
				// visibilities stay unchanged.
				if(weatherModel.getLocation() != null){
					// The current day is filled first, then the forecast. If either throws, the
					// visibility switch below is skipped.
					updateDailyWeatherInUi(weatherModel);
					updateForcastWeatherInUi(weatherItemList);

					errorMessage.setVisibility(View.GONE);
					weatherLayout.setVisibility(View.VISIBLE);
				}
				else{
					errorMessage.setVisibility(View.VISIBLE);
					weatherLayout.setVisibility(View.GONE);
				}
				
			}
			catch (Exception e)
			{
				Logger.logStackTrace(5, TAG, e);
			}

		}
	}
};


	/**
	 * Fills the current-conditions views from one model and records an analytics event on each
	 * successful call. A null model does nothing.
	 */
	public void updateDailyWeatherInUi(WeatherModel weatherModel)
	{
		if(weatherModel != null)
		{
			String cityName = weatherModel.getLocation();
			Logger.logDebug(5, TAG, "cityName:" + cityName);
			cityField.setText(cityName);

			// Setting weather condition.
			weather_condition.setText(weatherModel.getWeatherCondition());

			humidityField.setText(getString(R.string.humidity) + " " + weatherModel.getHumidity());

			// In Celsius only the main temperature is rounded; high and low show the stored
			// strings as they are. In Fahrenheit all three go through celsiusToFahrenheit.
			if (AppSharedPreferences.isShowWeatherInCelcius(getActivity()))
			{
				// A non-numeric temperature throws NumberFormatException, which reaches the
				// callback's catch.
				float temp = Float.parseFloat(weatherModel.getTemperature());
				DecimalFormat df1 = new DecimalFormat();
				// The formatter rounds half-even to a whole number, so "21.6" shows as "22°C".
				df1.setMaximumFractionDigits(0); // for no decimal
				weatherTemp1.setText(df1.format(temp) + degreeSign + "C");
				weatherTemp1High.setText(getString(R.string.temp_h) + weatherModel.getMaxTemp() + degreeSign);
				weatherTemp1Low.setText(getString(R.string.temp_l) + weatherModel.getMinTemp() + degreeSign);

			}
			else
			{

				// For example, a stored "20" becomes "68" and is shown as "68°F".
				weatherTemp1.setText(WeatherUtils.celsiusToFahrenheit(weatherModel.getTemperature()) + degreeSign + "F");
				weatherTemp1High.setText(getString(R.string.temp_h) + WeatherUtils.celsiusToFahrenheit(weatherModel.getMaxTemp()) + degreeSign);
				weatherTemp1Low.setText(getString(R.string.temp_l) + WeatherUtils.celsiusToFahrenheit(weatherModel.getMinTemp()) + degreeSign);

			}

			lastUpdated.setText(getString(R.string.last_updated) + " " + weatherModel.getDate());

			String icon1 = WeatherUtils.getWeatherIcon(getActivity(), weatherModel.getIcon());
			weatherIcon1.setText(icon1);

			// Analytics event for viewing the weather of another city.
			Map<String, String> event = new HashMap<String, String>();
			// One event is added per display of another city's weather, with the city name taken
			// from the model.
			event.put("Action", "Another City");
			event.put("City_Name", cityName);
			AnalyticsEvent.addEvent("Weather", event);
		}
	}

	/**
	 * Reads exactly the first three items; extra items are ignored. A list with fewer than three
	 * throws IndexOutOfBoundsException, which is caught in the callback. Item 0 fills the slot-2
	 * views because slot 1 holds the current day.
	 */
	public void updateForcastWeatherInUi(ArrayList<WeatherModel> forcastWeatherItemList)
	{
		if(forcastWeatherItemList != null)
		{
			Logger.logDebug(5, TAG, "forcastweatherItemList size:" + forcastWeatherItemList.size());
			WeatherModel forecastItem = forcastWeatherItemList.get(0);
			String icon2 =  WeatherUtils.getWeatherIcon(getActivity(), forecastItem.getIcon());
			weatherIcon2.setText(icon2);
			// getDay returns null for an abbreviation it does not match.
			weatherDay2.setText(WeatherUtils.getDay(getActivity(), forecastItem.getDay()));

			forecastItem = forcastWeatherItemList.get(1);
			String icon3 =  WeatherUtils.getWeatherIcon(getActivity(), forecastItem.getIcon());
			weatherIcon3.setText(icon3);
			weatherDay3.setText(WeatherUtils.getDay(getActivity(), forecastItem.getDay()));

			forecastItem = forcastWeatherItemList.get(2);
			String icon4 = WeatherUtils.getWeatherIcon(getActivity(), forecastItem.getIcon());
			weatherIcon4.setText(icon4);
			weatherDay4.setText(WeatherUtils.getDay(getActivity(), forecastItem.getDay()));

			// Each line is the temp_l string, the minimum, a degree sign, "/", the temp_h string,
			// the maximum and a degree sign. The Fahrenheit branch converts min and max
			// separately.
			if (AppSharedPreferences.isShowWeatherInCelcius(getActivity()))
			{
				forecastItem = forcastWeatherItemList.get(0);

				weatherTemp2.setText(getString(R.string.temp_l) + forecastItem.getMinTemp() + degreeSign + "/" + getString(R.string.temp_h)
						+ forecastItem.getMaxTemp() + degreeSign);

				forecastItem = forcastWeatherItemList.get(1);
				weatherTemp3.setText(getString(R.string.temp_l) + forecastItem.getMinTemp() + degreeSign + "/" + getString(R.string.temp_h)
						+ forecastItem.getMaxTemp() + degreeSign);

				forecastItem = forcastWeatherItemList.get(2);
				weatherTemp4.setText(getString(R.string.temp_l) + forecastItem.getMinTemp() + degreeSign + "/" + getString(R.string.temp_h)
						+ forecastItem.getMaxTemp() + degreeSign);

			}
			else
			{
				forecastItem = forcastWeatherItemList.get(0);

				weatherTemp2.setText(getString(R.string.temp_l) + WeatherUtils.celsiusToFahrenheit(forecastItem.getMinTemp()) + degreeSign + "/"
						+ getString(R.string.temp_h) + WeatherUtils.celsiusToFahrenheit(forecastItem.getMaxTemp()) + degreeSign);

				forecastItem = forcastWeatherItemList.get(1);
				weatherTemp3.setText(getString(R.string.temp_l) + WeatherUtils.celsiusToFahrenheit(forecastItem.getMinTemp()) + degreeSign + "/"
						+ getString(R.string.temp_h) + WeatherUtils.celsiusToFahrenheit(forecastItem.getMaxTemp()) + degreeSign);

				forecastItem = forcastWeatherItemList.get(2);
				weatherTemp4.setText(getString(R.string.temp_l) + WeatherUtils.celsiusToFahrenheit(forecastItem.getMinTemp()) + degreeSign + "/"
						+ getString(R.string.temp_h) + WeatherUtils.celsiusToFahrenheit(forecastItem.getMaxTemp()) + degreeSign);

			}
		}
	}
}
