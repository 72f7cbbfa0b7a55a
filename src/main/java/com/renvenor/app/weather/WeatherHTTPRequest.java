/*
 * Downloads a city's current conditions and forecast as JSON on a background thread, parses them
 * into WeatherModel objects and hands them to a WeatherCallback on the main thread. executeTask
 * starts a task only while the static weatherHttpRequestFlag is clear. onPreExecute sets the flag
 * and shows the dialog, and doInBackground calls fetchWeatherData. onPostExecute passes the body
 * to parseWeatherResult, which dismisses the dialog, fills currentWeather and forecastList, calls
 * the callback and clears the flag. The result fields belong to each task instance, so each task
 * delivers its own model and list.
 */
package com.renvenor.app.weather;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.renvenor.app.R;
import com.renvenor.app.Utility.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the current weather and the forecast of a city from the Weather Underground API
 */
public class WeatherHTTPRequest extends AsyncTask {
    public static final String TAG = "WeatherHTTPRequest";
    /**
     * Set only when the download throws; a response that parses badly still reports false.
     */
    boolean requestFailed = false;
    public static final String WEATHER_URL = "https://api.wunderground.com/api/YOUR_WEATHER_API_KEY/forecast/conditions/q/";
    String cityQuery;
    Context context;
    ProgressDialog progressDialog;


    /**
     * Filled in place by parseWeatherResult: currentWeather gets the observation plus today's
     * range, and forecastList gets each later forecast day.
     */
    WeatherModel currentWeather = new WeatherModel();
    ArrayList<WeatherModel> forecastList = new ArrayList<WeatherModel>();
    /**
     * Static, so it is shared by all instances. While any task runs from onPreExecute to the end
     * of parseWeatherResult, further executeTask calls do nothing.
     */
    private static boolean weatherHttpRequestFlag = false;
    WeatherCallback callback;


    public interface WeatherCallback {
        void onPostExecute(boolean requestFailed, WeatherModel currentWeather, ArrayList<WeatherModel> forecastList);
    }

    /**
     * calling API to fetch weather data
     *
     * @param context         context
     * @param callback        receives the parsed weather data
     * @param progressDialog  dialog shown while the forecast data is loading
     * @param cityQuery       city name
     */
    public static void executeTask(Context context, WeatherCallback callback, ProgressDialog progressDialog, String cityQuery) {
        // A call made while another task runs is dropped silently, and its callback is never
        // invoked. THREAD_POOL_EXECUTOR lets the task run in parallel with other AsyncTasks
        // instead of queueing on the serial default executor. The empty argument array is ignored.
        if (!weatherHttpRequestFlag)
            new WeatherHTTPRequest(context, cityQuery, progressDialog, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }


    private static final String WEATHER_KEY = "YOUR_WEATHER_API_KEY";

    /**
     * progressDialog and callback may be null; every use checks for null first.
     */
    public WeatherHTTPRequest(Context context, String city, ProgressDialog progressDialog, WeatherCallback callback) {
        this.context = context;
        this.cityQuery = city;
        this.progressDialog = progressDialog;
        this.callback = callback;
    }

    /**
     * Downloads the raw weather JSON of the city in the background
     *
     * @return the response body, or null if the request failed
     */
    protected String fetchWeatherData(String... params) {
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            // cityQuery is appended as given, between the /q/ path and the .json suffix.
            URL url = new URL(WEATHER_URL + cityQuery + ".json");
            // the API key is part of the URL, so keep it out of the log
            Logger.logDebug(5, TAG, url.toString().replace(WEATHER_KEY, "***"));
            connection = (HttpURLConnection) url.openConnection();
            // The header value comes from the app's string resources, not from the key constant.
            connection.addRequestProperty("x-api-key", context.getString(R.string.open_weather_maps_app_id));
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            // Lines are joined with a newline each. Any exception, including an HTTP error status
            // that makes getInputStream throw, marks the request failed and leads to the null
            // return.
            StringBuffer json = new StringBuffer(1024);
            String msg = "";
            while ((msg = reader.readLine()) != null) {
                json.append(msg).append("\n");

            }
            reader.close();
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            requestFailed = true;
        } finally {
            // After a successful read this closes the reader a second time, which has no effect on
            // a BufferedReader.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    /*method to parse the json data to get weather from the forecast api*/
    protected void parseWeatherResult(String json) {

        Logger.logDebug(5, TAG, "forcast result : " + json);

        // Called from onPostExecute, so the dialog and the callback run on the UI thread.
        super.onPostExecute(json);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        JSONObject data = null;
        // A null body skips parsing but still reaches the callback with the empty model and list.
        // If the text is not valid JSON, data stays null and the next getJSONObject throws into
        // the catch below.
        if (json != null) {
            try {
                data = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // A missing key throws and stops parsing at that point. Fields set before it stay
                // filled, later ones stay null, and the callback still runs.
                JSONObject current_observation = data.getJSONObject("current_observation");
                JSONObject jsonForcast = data.getJSONObject("forecast");
                JSONObject display_location = current_observation.getJSONObject("display_location");
                String cityFull = display_location.getString("full");
                Logger.logDebug(5, TAG, "cityFull:" + cityFull);
                currentWeather.setLocation(cityFull);
                String date = current_observation.getString("observation_time_rfc822");
                Logger.logDebug(5, TAG, "date : " + date);
                currentWeather.setDate(date);
                String disc = current_observation.getString("weather");
                Logger.logDebug(5, TAG, "discription : " + disc);
                currentWeather.setWeatherCondition(disc);
                String celsius = current_observation.getString("temp_c");
                Logger.logDebug(5, TAG, "temp : " + celsius);
                currentWeather.setTemperature(celsius);
                String humidity = current_observation.getString("relative_humidity");
                Logger.logDebug(5, TAG, "humidity : " + humidity);
                currentWeather.setHumidity(humidity);
                String iconWeather = current_observation.getString("icon");
                Logger.logDebug(5, TAG, "icon : " + iconWeather);
                currentWeather.setIcon(iconWeather);


                JSONObject jsonForcastDay = jsonForcast.getJSONObject("simpleforecast");
                JSONArray jsonArray = jsonForcastDay.getJSONArray("forecastday");
                // Day 0 of simpleforecast is taken as today. For example, four days give today's
                // range on currentWeather and three entries in forecastList.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                   JSONObject dateObj=jsonObject.getJSONObject("date");
                    // The pretty date is only logged; the model keeps weekday_short as its day.
                    String dateForcast = dateObj.getString("pretty");
                    Logger.logDebug(5, TAG, "dateForcast:" + dateForcast);
                    String weekdayShort = dateObj.getString("weekday_short");
                    Logger.logDebug(5, TAG, "weekdayShort:" + weekdayShort);
                   JSONObject dataForcastHigh=jsonObject.getJSONObject("high");
                    String celsiusHigh = dataForcastHigh.getString("celsius");
                    Logger.logDebug(5, TAG, "celsiusHigh:" + celsiusHigh);
                   JSONObject dataForcastLow=jsonObject.getJSONObject("low");
                    String celsiusLow = dataForcastLow.getString("celsius");
                    Logger.logDebug(5, TAG, "celsiusLow:" + celsiusLow);

                    String conditionForcast = jsonObject.getString("conditions");
                    Logger.logDebug(5, TAG, "conditionForcast:" + conditionForcast);
                    String iconForcast = jsonObject.getString("icon");
                    Logger.logDebug(5, TAG, "iconForcast:" + iconForcast);

                    // the first forecast day is today: its range belongs to the current weather
                    if (i == 0) {
                        currentWeather.setMaxTemp(celsiusHigh);
                        currentWeather.setMinTemp(celsiusLow);
                    } else {
                        // Forecast entries get a null current temperature, plus the icon, short
                        // weekday, Celsius low and high, and the conditions text.
                        WeatherModel weatherModel = new WeatherModel(null, iconForcast, weekdayShort, celsiusLow, celsiusHigh);
                        weatherModel.setWeatherCondition(conditionForcast);
                        forecastList.add(weatherModel);
                    }
                }
            } catch (Exception e) {
                Logger.logStackTrace(5, TAG, e);
                Logger.logDebug(5, TAG, "One or more fields not found in the JSON data");
            }
        }
        if (callback != null) {
            try {
                // A callback exception is logged so that the flag below is still cleared.
                callback.onPostExecute(requestFailed, currentWeather, forecastList);
            } catch (Exception e) {
                Logger.logStackTrace(5, TAG, e);
            }
        }
        // Cleared after the callback returns, so a task started from inside the callback is
        // dropped while the flag is still set.
        weatherHttpRequestFlag = false;


    }


    @Override
    protected Object doInBackground(Object[] params) {

        // The URL comes from cityQuery, not from params.
        return fetchWeatherData((String[]) params);

    }

    @Override
    protected void onPostExecute(Object result) {
        parseWeatherResult((String) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // executeOnExecutor runs onPreExecute on the calling thread before it returns, so the flag
        // is set before executeTask returns.
        requestFailed = false;
        if (progressDialog != null) {
            progressDialog.show();
        }
        weatherHttpRequestFlag = true;

    }
}
