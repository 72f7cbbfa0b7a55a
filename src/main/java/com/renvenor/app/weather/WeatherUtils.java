/*
 * Static helpers that cache weather data in a content provider table and turn stored strings into
 * display text. Rows are split by the typr column: 1 marks the current-day row and 2 marks
 * forecast rows. Each save first deletes the rows of its own type, so the table keeps only the
 * latest set of each kind. getDailyWeather and getForcastWeather read rows back into WeatherModel
 * objects and return null when no rows match. getDay, getWeatherIcon and celsiusToFahrenheit turn
 * day abbreviations, icon ids and temperatures into strings for the UI.
 */
package com.renvenor.app.weather;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.renvenor.app.R;
import com.renvenor.app.Utility.Logger;
import com.renvenor.app.database.tables.TableWeatherData;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class WeatherUtils
{
	private static final String TAG = "WeatherUtils";

	public static void deleteDailyWeather(Context context)
	{
		Logger.logDebug(5, TAG, "deleteDailyWeather");
		// The value 1 must match the typr that saveDailyWeather inserts, or old current-day rows
		// would remain.
		String select = "typr=?";
		String[] selectionArgs = { "1" };
		context.getContentResolver().delete(TableWeatherData.CONTENT_URI, select, selectionArgs);
	}

	public static void deleteForcastWeather(Context context)
	{
		Logger.logDebug(5, TAG, "deleteForcastWeather");

		// The value 2 matches the typr written by saveForcastWeather, so forecast rows are removed
		// while the daily row stays.
		String select = "typr=?";
		String[] selectionArgs = { "2" };
		context.getContentResolver().delete(TableWeatherData.CONTENT_URI, select, selectionArgs);
	}

	/**
	 * Matches the abbreviation case-insensitively, so "mon" and "MON" both give day_mon. The
	 * checks are separate ifs, but the seven values are distinct, so at most one assigns. Any
	 * other text returns null, and a null day throws NullPointerException.
	 */
	public static String getDay(Context context, String day)
	{
		String dayName = null;
		if (day.equalsIgnoreCase("Mon"))
		{
			dayName = context.getString(R.string.day_mon);
		}
		if (day.equalsIgnoreCase("Tue"))
		{
			dayName = context.getString(R.string.day_tue);
		}
		if (day.equalsIgnoreCase("Wed"))
		{
			dayName = context.getString(R.string.day_wed);
		}
		if (day.equalsIgnoreCase("Thu"))
		{
			dayName = context.getString(R.string.day_thu);
		}
		if (day.equalsIgnoreCase("Fri"))
		{
			dayName = context.getString(R.string.day_fri);
		}
		if (day.equalsIgnoreCase("Sat"))
		{
			dayName = context.getString(R.string.day_sat);
		}

		if (day.equalsIgnoreCase("Sun"))
		{
			dayName = context.getString(R.string.day_sun);
		}

		return dayName;
	}

	/**
	 * Returns null, not an empty list, when no forecast rows exist. No sort order is passed, so
	 * items come back in whatever order the provider returns them.
	 */
	public static ArrayList<WeatherModel> getForcastWeather(Context context)
	{
		Logger.logInfo(5, TAG, "getForcastWeather");
		ArrayList<WeatherModel> forcastWeatherItemList = null;
		String[] projection = new String[] { "date", "day", "humidity",
				"iconId", "location", "maxTemp", "minTemp",
				"sunrise", "sunset", "temperature",
				"weatherCondition", "weatherDescription" };

		String select = "typr=?";
		String[] selectionArgs = { "2" };

		Cursor cursor = context.getContentResolver().query(TableWeatherData.CONTENT_URI, projection, select, selectionArgs, null);
		// A cursor with zero rows leaves the list null, the same result as a null cursor.
		if (cursor != null && cursor.getCount() != 0)
		{
			forcastWeatherItemList = new ArrayList<WeatherModel>();
			while (cursor.moveToNext())
			{
				WeatherModel weatherItem = new WeatherModel();

				// Column indexes are looked up by name, so these strings must match the projection
				// above and the keys used in saveForcastWeather.
				int temperatureIndex = cursor.getColumnIndex("temperature");
				String temperature = cursor.getString(temperatureIndex);
				Logger.logInfo(5, TAG, "temperature:" + temperature);
				weatherItem.setTemperature(temperature);

				int humidityIndex = cursor.getColumnIndex("humidity");
				String humidity = cursor.getString(humidityIndex);
				Logger.logInfo(5, TAG, "humidity:" + humidity);
				weatherItem.setHumidity(humidity);

				int iconIdIndex = cursor.getColumnIndex("iconId");
				String icon = cursor.getString(iconIdIndex);
				Logger.logInfo(5, TAG, "iconId:" + icon);
				weatherItem.setIcon(icon);

				int weatherConditionIndex = cursor.getColumnIndex("weatherCondition");
				String weatherCondtion = cursor.getString(weatherConditionIndex);
				Logger.logInfo(5, TAG, "weatherCondition:" + weatherCondtion);
				weatherItem.setWeatherCondition(weatherCondtion);

				int weatherDescriptionIndex = cursor.getColumnIndex("weatherDescription");
				String weatherDescription = cursor.getString(weatherDescriptionIndex);
				Logger.logInfo(5, TAG, "weatherDescription:" + weatherDescription);
				weatherItem.setWeatherDescription(weatherDescription);

				int dayIndex = cursor.getColumnIndex("day");
				String day = cursor.getString(dayIndex);
				Logger.logInfo(5, TAG, "day:" + day);
				weatherItem.setDay(day);

				int dateIndex = cursor.getColumnIndex("date");
				String date = cursor.getString(dateIndex);
				Logger.logInfo(5, TAG, "date:" + date);
				weatherItem.setDate(date);

				int minTempIndex = cursor.getColumnIndex("minTemp");
				String minTemp = cursor.getString(minTempIndex);
				Logger.logInfo(5, TAG, "minTemp:" + minTemp);
				weatherItem.setMinTemp(minTemp);

				int maxTempIndex = cursor.getColumnIndex("maxTemp");
				String maxTemp = cursor.getString(maxTempIndex);
				Logger.logInfo(5, TAG, "maxTemp:" + maxTemp);
				weatherItem.setMaxTemp(maxTemp);

				int cityNameIndex = cursor.getColumnIndex("location");
				String cityName = cursor.getString(cityNameIndex);
				Logger.logInfo(5, TAG, "location:" + cityName);
				weatherItem.setLocation(cityName);

				int sunRiseIndex = cursor.getColumnIndex("sunrise");
				// Sunrise and sunset are read with getLong, while every other column is read as a
				// string.
				long sunRise = cursor.getLong(sunRiseIndex);
				Logger.logInfo(5, TAG, "sunrise:" + sunRise);
				weatherItem.setSunrise(sunRise);

				int sunSetIndex = cursor.getColumnIndex("sunset");
				long sunSet = cursor.getLong(sunSetIndex);
				Logger.logInfo(5, TAG, "sunset:" + sunSet);
				weatherItem.setSunset(sunSet);
				forcastWeatherItemList.add(weatherItem);

			}

		}
		// Closed on every path, including an empty result, so the cursor is released even when
		// nothing is returned.
		if (cursor != null)
		{
			cursor.close();
		}
		return forcastWeatherItemList;
	}

	/**
	 * The first substring test that matches wins, so the order of the tests matters.
	 * "chancetstorms" is tested before "tstorms", so it maps to weather_chancetstorms rather than
	 * weather_thunder. "partlycloudy" is tested before "cloudy", so it maps to
	 * weather_partialy_cloudy. "chancesnow" falls through to weather_snowy. A null, empty or
	 * unmatched id returns null.
	 */
	public static String getWeatherIcon(Context context, String icon)
	{
		// Resolves the weather icon text for the given icon id
		String weatherIcon = null;
		
		if (icon != null && !icon.equals(""))
		{
			Logger.logDebug(5, TAG, "icon:" + icon);

			if (icon.contains("chancetstorms"))
			{
				weatherIcon = context.getString(R.string.weather_chancetstorms);
			}
			else if (icon.contains("tstorms") || icon.contains("thunder"))
			{
				weatherIcon = context.getString(R.string.weather_thunder);
			}

			else if (icon.contains("drizzle"))
			{
				weatherIcon = context.getString(R.string.weather_drizzle);
			}
			// fog or haze
			else if (icon.contains("hazy"))
			{
				weatherIcon = context.getString(R.string.weather_foggy);
			}
			else if (icon.contains("fog"))
			{
				weatherIcon = context.getString(R.string.weather_foggy);
			}
			else if (icon.contains("heavy fog"))
			{
				weatherIcon = context.getString(R.string.weather_foggy);
			}
			else if (icon.contains("shallow fog"))
			{
				weatherIcon = context.getString(R.string.weather_foggy);
			}
			// cloudy or mostly cloudy or partly cloudy
			else if (icon.contains("partlycloudy"))
			{
				weatherIcon = context.getString(R.string.weather_partialy_cloudy);
			}

			else if (icon.contains("mostlycloudy") || icon.contains("cloudy"))
			{
				weatherIcon = context.getString(R.string.weather_cloudy);
			}
			else if (icon.contains("snowy") || icon.contains("snow"))
			{
				weatherIcon = context.getString(R.string.weather_snowy);
			}
			else if (icon.contains("chancerain") || icon.contains("rainy") || icon.contains("rain"))
			{
				weatherIcon = context.getString(R.string.weather_rainy);
			}

			else if (icon.contains("clear"))
			{
				weatherIcon = context.getString(R.string.weather_sunny);
			}

		}
		
		return weatherIcon;
	}

	/**
	 * Deletes the existing typr 1 row before inserting, so getDailyWeather finds at most this one
	 * row. The delete and the insert are separate provider calls.
	 */
	public static void saveDailyWeather(Context context, WeatherModel weatherModel)
	{
		WeatherUtils.deleteDailyWeather(context);
		Logger.logInfo(5, TAG, "saveDailyWeather");
		ContentValues mValues = new ContentValues();
		mValues.put("date", weatherModel.getDate());
		mValues.put("day", weatherModel.getDay());
		mValues.put("humidity", weatherModel.getHumidity());
		mValues.put("iconId", weatherModel.getIcon());
		mValues.put("location", weatherModel.getLocation());
		mValues.put("maxTemp", weatherModel.getMaxTemp());
		mValues.put("minTemp", weatherModel.getMinTemp());
		mValues.put("sunrise", weatherModel.getSunrise());
		mValues.put("sunset", weatherModel.getSunset());
		mValues.put("temperature", weatherModel.getTemperature());
		mValues.put("weatherCondition", weatherModel.getWeatherCondition());
		mValues.put("weatherDescription", weatherModel.getWeatherDescription());
		// This marker is what deleteDailyWeather and getDailyWeather select on.
		mValues.put("typr", 1);
		context.getContentResolver().insert(TableWeatherData.CONTENT_URI, mValues);
	}

	/**
	 * The delete runs before the loop, so an empty list leaves no forecast rows and
	 * getForcastWeather then returns null. A null list throws only after the old rows are gone.
	 */
	public static void saveForcastWeather(Context context, ArrayList<WeatherModel> weatherItemList)
	{
		WeatherUtils.deleteForcastWeather(context);
		Logger.logInfo(5, TAG, "saveForcastWeather");
		for (int i = 0; i < weatherItemList.size(); i++)
		{
			WeatherModel weatherModel = weatherItemList.get(i);
			ContentValues values = new ContentValues();
			values.put("date", weatherModel.getDate());
			values.put("day", weatherModel.getDay());
			values.put("humidity", weatherModel.getHumidity());
			values.put("iconId", weatherModel.getIcon());
			values.put("location", weatherModel.getLocation());
			values.put("maxTemp", weatherModel.getMaxTemp());
			values.put("minTemp", weatherModel.getMinTemp());
			values.put("sunrise", weatherModel.getSunrise());
			values.put("sunset", weatherModel.getSunset());
			values.put("temperature", weatherModel.getTemperature());
			values.put("weatherCondition", weatherModel.getWeatherCondition());
			values.put("weatherDescription", weatherModel.getWeatherDescription());
			// Every forecast row gets typr 2, and each item is inserted with its own provider
			// call.
			values.put("typr", 2);
			context.getContentResolver().insert(TableWeatherData.CONTENT_URI, values);
		}
	}

	/**
	 * Reads only the first typr 1 row; saveDailyWeather deletes before inserting, so normally
	 * there is just one. It returns null when none exist.
	 */
	public static WeatherModel getDailyWeather(Context context)
	{

		Logger.logInfo(5, TAG, "getDailyWeather");
		WeatherModel weatherModel = null;
		String[] projection = new String[] { "date", "day", "humidity",
				"iconId", "location", "maxTemp", "minTemp",
				"sunrise", "sunset", "temperature",
				"weatherCondition", "weatherDescription" };

		String select = "typr=?";
		String[] selectionArgs = { "1" };

		Cursor cursor = context.getContentResolver().query(TableWeatherData.CONTENT_URI, projection, select, selectionArgs, null);

		if (cursor != null && cursor.getCount() != 0)
		{
			// Needed because the cursor starts before the first row; without this move, the
			// getString calls below would not read row data.
			cursor.moveToFirst();
			weatherModel = new WeatherModel();

			int temperatureIndex = cursor.getColumnIndex("temperature");
			String temperature = cursor.getString(temperatureIndex);
			Logger.logInfo(5, TAG, "temperature:" + temperature);
			weatherModel.setTemperature(temperature);

			int humidityIndex = cursor.getColumnIndex("humidity");
			String humidity = cursor.getString(humidityIndex);
			Logger.logInfo(5, TAG, "humidity:" + humidity);
			weatherModel.setHumidity(humidity);

			int iconIdIndex = cursor.getColumnIndex("iconId");
			String iconId = cursor.getString(iconIdIndex);
			Logger.logInfo(5, TAG, "iconId:" + iconId);
			weatherModel.setIcon(iconId);

			int weatherConditionIndex = cursor.getColumnIndex("weatherCondition");
			String weatherCondtion = cursor.getString(weatherConditionIndex);
			Logger.logInfo(5, TAG, "weatherCondition:" + weatherCondtion);
			weatherModel.setWeatherCondition(weatherCondtion);

			int weatherDescriptionIndex = cursor.getColumnIndex("weatherDescription");
			String weatherDescription = cursor.getString(weatherDescriptionIndex);
			Logger.logInfo(5, TAG, "weatherDescription:" + weatherDescription);
			weatherModel.setWeatherDescription(weatherDescription);

			int dayIndex = cursor.getColumnIndex("day");
			String day = cursor.getString(dayIndex);
			Logger.logInfo(5, TAG, "day:" + day);
			weatherModel.setDay(day);

			int dateIndex = cursor.getColumnIndex("date");
			String date = cursor.getString(dateIndex);
			Logger.logInfo(5, TAG, "date:" + date);
			weatherModel.setDate(date);

			int minTempIndex = cursor.getColumnIndex("minTemp");
			String minTemp = cursor.getString(minTempIndex);
			Logger.logInfo(5, TAG, "minTemp:" + minTemp);
			weatherModel.setMinTemp(minTemp);

			int maxTempIndex = cursor.getColumnIndex("maxTemp");
			String maxTemp = cursor.getString(maxTempIndex);
			Logger.logInfo(5, TAG, "maxTemp:" + maxTemp);
			weatherModel.setMaxTemp(maxTemp);

			int cityNameIndex = cursor.getColumnIndex("location");
			String cityName = cursor.getString(cityNameIndex);
			Logger.logInfo(5, TAG, "location:" + cityName);

			weatherModel.setLocation(cityName);

			int sunRiseIndex = cursor.getColumnIndex("sunrise");
			long sunRise = cursor.getLong(sunRiseIndex);
			Logger.logInfo(5, TAG, "sunrise:" + sunRise);
			weatherModel.setSunrise(sunRise);

			int sunSetIndex = cursor.getColumnIndex("sunset");
			long sunSet = cursor.getLong(sunSetIndex);
			Logger.logInfo(5, TAG, "sunset:" + sunSet);

			weatherModel.setSunset(sunSet);

		}
		if (cursor != null)
		{
			cursor.close();
		}
		return weatherModel;
	}

	/**
	 * Converts with F = C × 9 / 5 + 32 in float, then formats without decimals. For example, "20"
	 * gives 68 and returns "68". A null or non-numeric input throws from Float.parseFloat.
	 */
	public static String celsiusToFahrenheit(String celius)
	{

		float f = (((Float.parseFloat(celius) * 9) / 5) + 32);

		// Converting float value to String by rounding.
		DecimalFormat df1 = new DecimalFormat();
		// DecimalFormat rounds half-even by default, so "2.5" gives exactly 36.5 and returns "36",
		// not "37".
		df1.setMaximumFractionDigits(0); // for no decimal
		return df1.format(f);
	}

}
