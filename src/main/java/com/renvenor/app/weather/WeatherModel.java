/*
 * Plain holder for one weather record, used both for the current observation and for each forecast
 * day. Each value is kept as received, with temperatures as Celsius strings.
 */
package com.renvenor.app.weather;

public class WeatherModel {



    private String location;
    private String temperature;
    private String weatherCondition;
    private String humidity;
    private String date;
    /**
     * sunrise and sunset are longs, so an unset value reads 0 rather than null.
     */
    private long sunrise;
    private long sunset;
    private String weatherDescription;


    private String day;
    private String icon;
    private String minTemp;
    private String maxTemp;

    public WeatherModel(){


    }

    /**
     * Builds a forecast-day record; the parser passes null for temperature. Location, date,
     * humidity and condition stay null until set, and dayname is stored in the day field.
     */
    public WeatherModel( String temperature,String icon,String dayname,String minTemp,String maxTemp) {
        this.temperature=temperature;
        this.icon=icon;
        this.day=dayname;
        this.minTemp=minTemp;
        this.maxTemp=maxTemp;
    }



    public String getDate() {
        return date;
    }

    public String getDay() {
        return day;
    }

    public String getHumidity() {
        return humidity;
    }

    public String getIcon() {
        return icon;
    }

    public String getLocation() {
        return location;
    }

    public String getMaxTemp() {
        return maxTemp;
    }

    public String getMinTemp() {
        return minTemp;
    }

    public long getSunrise() {
        return sunrise;
    }

    public long getSunset() {
        return sunset;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getWeatherCondition() {
        return weatherCondition;
    }

    public String getWeatherDescription() {
        return weatherDescription;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setMaxTemp(String maxTemp) {
        this.maxTemp = maxTemp;
    }

    public void setMinTemp(String minTemp) {
        this.minTemp = minTemp;
    }

    public void setSunrise(long sunrise) {
        this.sunrise = sunrise;
    }

    public void setSunset(long sunset) {
        this.sunset = sunset;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public void setWeatherCondition(String weatherCondition) {
        this.weatherCondition = weatherCondition;
    }

    public void setWeatherDescription(String weatherDescription) {
        this.weatherDescription = weatherDescription;
    }
}
