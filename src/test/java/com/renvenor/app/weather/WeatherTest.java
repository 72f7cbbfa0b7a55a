package com.renvenor.app.weather;

import static com.renvenor.app.Host.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.renvenor.app.Host;
import com.renvenor.app.MainActivity;
import com.renvenor.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Weather, from the weather view of the action bar's balance item. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    private MainActivity main;

    private Fragment shown() {
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps the shown view whose text is the given one. */
    private void tap(String text) {
        Host.waitFor(() -> true);
        View view = withText(main.getWindow().getDecorView(), text);
        assertTrue(text + " in " + Host.texts(main), view != null);
        view.performClick();
        Host.waitFor(() -> true);
    }

    /** From the current city's screen, another city by name; its screen once the service answered. */
    private WeatherOtherCityFragment anotherCity(String city) {
        main.findViewById(R.id.setAnotherWeatherCity).performClick();
        assertTrue(shown() instanceof CitySearchWeb);
        ((TextView) main.findViewById(R.id.cityName)).setText(city);
        main.findViewById(R.id.searchCity).performClick();
        WeatherOtherCityFragment other = (WeatherOtherCityFragment) shown();
        assertTrue(Host.waitFor(() -> main.findViewById(R.id.weatherLayout).isShown() || main.findViewById(R.id.error_message).isShown()));
        return other;
    }

    @Test
    public void anotherCityInCelsiusThenFahrenheit() {
        Application app = RuntimeEnvironment.getApplication();
        Host.register(app, "44", "7700932101");
        main = (MainActivity) Host.start(MainActivity.class);
        assertTrue(Host.waitFor(() -> main.findViewById(R.id.weatherMenuIcon) != null));
        main.findViewById(R.id.weatherMenuIcon).performClick();
        assertTrue(shown() instanceof WeatherFragment);

        anotherCity("London");
        List<String> texts = Host.texts(main);
        assertTrue(texts.toString(), texts.contains("London, United Kingdom") && texts.contains("9\u00b0C")
                && texts.contains("H: 11\u00b0") && texts.contains("L: 5\u00b0") && texts.contains("Overcast")
                && texts.contains("Humidity: 81%") && texts.contains("L: 6\u00b0/H: 12\u00b0"));

        // back on the current city's screen, its unit item switches to Fahrenheit
        main.onBackPressed();
        main.onBackPressed();
        assertTrue(shown() instanceof WeatherFragment);
        tap(main.getString(R.string.action_fahrenheit));
        assertTrue(Host.texts(main).contains(main.getString(R.string.action_celsius)));
        anotherCity("London");
        texts = Host.texts(main);
        assertTrue(texts.toString(), texts.contains("48\u00b0F") && texts.contains("H: 52\u00b0") && texts.contains("L: 41\u00b0")
                && texts.contains("L: 43\u00b0/H: 54\u00b0"));
    }

    @Test
    public void unknownCityShowsTheErrorInsteadOfWeather() {
        Host.register(RuntimeEnvironment.getApplication(), "44", "7700932102");
        main = (MainActivity) Host.start(MainActivity.class);
        assertTrue(Host.waitFor(() -> main.findViewById(R.id.weatherMenuIcon) != null));
        main.findViewById(R.id.weatherMenuIcon).performClick();
        assertTrue(shown() instanceof WeatherFragment);
        anotherCity("Atlantis");
        assertTrue(Host.texts(main).contains(main.getString(R.string.weather_city_not_found)));
        assertEquals(View.GONE, main.findViewById(R.id.weatherLayout).getVisibility());
    }
}
