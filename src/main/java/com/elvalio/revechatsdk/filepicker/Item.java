package com.elvalio.revechatsdk.filepicker;

/**
 * One file row of the file picker: its name, its size in bytes (data) and its date as shown.
 */
public class Item {

    private final String name;
    private final long data;
    private final String date;

    public Item(String name, long data, String date) {
        this.name = name;
        this.data = data;
        this.date = date;
    }

    public long getData() {
        return data;
    }

    public String getDate() {
        return date;
    }

    public String getName() {
        return name;
    }
}
