/*
 * Stand-in for the weather service WeatherHTTPRequest calls:
 * GET https://api.wunderground.com/api/<key>/forecast/conditions/q/<city>.json. It answers from
 * stubs/data/weather.csv by city name with the fields the app reads (current_observation and
 * forecast.simpleforecast.forecastday, today first), dated from today; an unknown city gets the
 * service's error form (response.error, type querynotfound).
 */
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

class Weather implements HttpHandler {

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Object reply;
        try {
            String path = ex.getRequestURI().getPath();
            String query = URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), "UTF-8").replaceFirst("\\.json$", "").replace('_', ' ');
            reply = path.contains("/q/") ? forecast(query) : BackendServer.UNKNOWN;
            BackendServer.log("weather " + query + " -> " + (reply instanceof JSONObject ? ((JSONObject) reply).has("current_observation") ? "found" : "not found" : "404"));
        } catch (Exception e) {
            reply = e;
        }
        BackendServer.send(ex, reply);
    }

    static JSONObject forecast(String city) throws Exception {
        JSONObject response = new JSONObject().put("version", "0.1")
                .put("termsofService", "http://www.wunderground.com/weather/api/d/terms.html")
                .put("features", new JSONObject().put("forecast", 1).put("conditions", 1));
        Map<String, String> row = Data.row("weather.csv", "city", city.trim());
        if (row == null) {
            return new JSONObject().put("response", response.put("error", new JSONObject().put("type", "querynotfound")
                    .put("description", "No cities match your search query")));
        }
        Map<String, String> country = Data.country(row.get("countryISO"));
        long now = System.currentTimeMillis();
        SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        rfc822.setTimeZone(TimeZone.getTimeZone("UTC"));
        double celsius = Double.parseDouble(row.get("temp_c"));
        JSONObject current = new JSONObject()
                .put("display_location", new JSONObject().put("full", row.get("city") + ", " + (country != null ? country.get("name") : row.get("countryISO")))
                        .put("city", row.get("city")).put("country_iso3166", row.get("countryISO")))
                .put("observation_time_rfc822", rfc822.format(new Date(now)))
                .put("weather", row.get("weather")).put("temp_c", celsius).put("temp_f", celsius * 9 / 5 + 32)
                .put("relative_humidity", row.get("humidity")).put("icon", row.get("icon"));
        JSONArray days = new JSONArray();
        String[] forecast = row.get("forecast").split(";");
        for (int i = 0; i < forecast.length; i++) {
            String[] f = forecast[i].split("/");
            Date date = new Date(now + i * MoneyApi.DAY);
            days.put(new JSONObject().put("period", i + 1)
                    .put("date", new JSONObject().put("epoch", String.valueOf(date.getTime() / 1000))
                            .put("pretty", new SimpleDateFormat("h:mm a z 'on' MMMM d, yyyy", Locale.US).format(date))
                            .put("weekday_short", new SimpleDateFormat("EEE", Locale.US).format(date)))
                    .put("high", temperature(f[0])).put("low", temperature(f[1]))
                    .put("conditions", f[2]).put("icon", f[3]));
        }
        return new JSONObject().put("response", response).put("current_observation", current)
                .put("forecast", new JSONObject().put("simpleforecast", new JSONObject().put("forecastday", days)));
    }

    private static JSONObject temperature(String celsius) throws Exception {
        return new JSONObject().put("celsius", celsius).put("fahrenheit", String.valueOf(Math.round(Integer.parseInt(celsius) * 9 / 5.0 + 32)));
    }
}
