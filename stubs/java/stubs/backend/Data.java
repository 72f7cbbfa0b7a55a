/*
 * Part of the operator-server stand-in: reads the plain data files in stubs/data (countries, rates,
 * operators, packages, weather, seed subscribers, settings). Each .csv has a header line; values hold
 * no commas. Countries are named by three-letter ISO codes, as in the app's own country list (weather.csv
 * keeps the weather service's two-letter codes).
 */
package stubs.backend;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;

class Data {

    static final String DIR = BackendServer.HOME + "/data/";
    private static final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    private static Properties settings;

    /** All rows of a data file, each a map from header name to value. */
    static synchronized List<Map<String, String>> rows(String file) {
        List<Map<String, String>> rows = tables.get(file);
        if (rows == null) {
            rows = new ArrayList<>();
            try {
                List<String> lines = Files.readAllLines(Paths.get(DIR + file), StandardCharsets.UTF_8);
                String[] header = lines.get(0).split(",");
                for (int i = 1; i < lines.size(); i++) {
                    if (lines.get(i).trim().isEmpty()) {
                        continue;
                    }
                    String[] values = lines.get(i).split(",", -1);
                    Map<String, String> row = new LinkedHashMap<>();
                    for (int j = 0; j < header.length; j++) {
                        row.put(header[j], j < values.length ? values[j].trim() : "");
                    }
                    rows.add(row);
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + DIR + file, e);
            }
            tables.put(file, rows);
        }
        return rows;
    }

    /** Rows whose column equals value (ignoring case). */
    static List<Map<String, String>> rows(String file, String column, String value) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> row : rows(file)) {
            if (row.get(column).equalsIgnoreCase(value)) {
                found.add(row);
            }
        }
        return found;
    }

    static Map<String, String> row(String file, String column, String value) {
        List<Map<String, String>> found = rows(file, column, value);
        return found.isEmpty() ? null : found.get(0);
    }

    static Map<String, String> country(String iso) {
        return iso == null ? null : row("countries.csv", "iso", iso3(iso));
    }

    /**
     * The three-letter code the data files and the app's country list use, for a two- or
     * three-letter ISO country code (a caller may send either).
     */
    static String iso3(String iso) {
        if (iso != null && iso.length() == 2) {
            try {
                return new Locale("", iso).getISO3Country().toUpperCase(Locale.US);
            } catch (MissingResourceException e) {
                return iso;
            }
        }
        return iso;
    }

    /** The country whose dialling code is the longest prefix of the number's digits. */
    static Map<String, String> countryOfNumber(String digits) {
        Map<String, String> best = null;
        for (Map<String, String> row : rows("countries.csv")) {
            String code = row.get("dialCode");
            if (digits.startsWith(code) && (best == null || code.length() > best.get("dialCode").length())) {
                best = row;
            }
        }
        return best;
    }

    static synchronized String setting(String key) {
        if (settings == null) {
            settings = new Properties();
            try (InputStream in = new FileInputStream(DIR + "settings.properties")) {
                settings.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read settings", e);
            }
        }
        return settings.getProperty(key);
    }

    static int intSetting(String key) {
        return Integer.parseInt(setting(key));
    }

    static double moneySetting(String key) {
        return Double.parseDouble(setting(key));
    }
}
