package com.renvenor.app.dialer.history;

/**
 * Columns and query settings for the call history list.
 */
public interface HistoryQuery {
    /**
     * call_charge_status and call_id are not part of this projection.
     */
    String[] PROJECTION = {
            "_id"
            , "contact_number"
            , "contact_name"
            , "call_time"
            , "call_date"
            , "call_type"
            , "call_charge"
            , "call_duration"
            , "call_mode"
    };

    // The indices of the projected columns below must match the indices of the columns in
    // PROJECTION.

    int COLUMN_ID = 0;
    int COLUMN_CONTACT_NUMBER = 1;
    int COLUMN_CONTACT_NAME = 2;
    int COLUMN_CALL_TIME = 3;
    int COLUMN_CALL_DATE = 4;
    int COLUMN_CALL_TYPE = 5;
    int COLUMN_CALL_CHARGE = 6;
    int COLUMN_CALL_DURATION = 7;
    int COLUMN_CALL_MODE=8;

    /**
     * A null selection returns every row. The fragment's filter 1 relies on it.
     */
    String SELECTION = null;
    String SORT_ORDER = "desc";

}
