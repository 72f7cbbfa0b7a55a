-- Source of App_External.db, the database ExternalDatabaseHelper copies from the assets on first use
-- and AppExteralContentProvider serves (authority com.renvenor.app.contentprovider.external).
-- Tables and columns follow database/tables: TableCountryList, TableMTUCountryList,
-- TableCountryOperator, TableTopupAmountCost, TableRoamingRates, TableCurrencyRates.
-- Rebuild: rm -f App_External.db && python3 -c "import sqlite3; c = sqlite3.connect('App_External.db'); c.executescript(open('App_External.sql').read()); c.commit()"

PRAGMA user_version = 1;

CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata VALUES ('en_US');

-- Countries for registration, global numbers and rates. countryISO is the three-letter code
-- (AppUtils converts SIM and number prefixes to ISO3), countryCode the dialling code without "+",
-- didStatus 1 when global numbers are sold there. CountryListHTTPRequest updates and extends it.
-- The United States comes before Canada so that dialling code 1 (getCountryIsoByCode) gives USA.
CREATE TABLE countrylist (
    _id INTEGER PRIMARY KEY,
    countryName TEXT NOT NULL,
    countryISO TEXT NOT NULL,
    countryCode TEXT NOT NULL,
    didStatus INTEGER NOT NULL DEFAULT 0
);
INSERT INTO countrylist (_id, countryName, countryISO, countryCode, didStatus) VALUES
    (1, 'Australia', 'AUS', '61', 0),
    (2, 'Bangladesh', 'BGD', '880', 0),
    (3, 'United States', 'USA', '1', 1),
    (4, 'France', 'FRA', '33', 0),
    (5, 'Germany', 'DEU', '49', 0),
    (6, 'India', 'IND', '91', 0),
    (7, 'United Kingdom', 'GBR', '44', 1),
    (8, 'Canada', 'CAN', '1', 0);

-- Mobile top-up countries. countryIso is lower-case ISO3 (MTUFragment lower-cases before it
-- queries); ttCode is the top-up provider's country code.
CREATE TABLE tpcountries (
    _id INTEGER PRIMARY KEY,
    countryName TEXT NOT NULL,
    countryIso TEXT NOT NULL,
    countryCode TEXT NOT NULL,
    ttCode TEXT
);
INSERT INTO tpcountries (_id, countryName, countryIso, countryCode, ttCode) VALUES
    (1, 'Bangladesh', 'bgd', '880', 'BD'),
    (2, 'India', 'ind', '91', 'IN'),
    (3, 'United Kingdom', 'gbr', '44', 'GB'),
    (4, 'United States', 'usa', '1', 'US');

-- Top-up operators, joined to tpcountries by countryCode.
CREATE TABLE tpoperators (
    _id INTEGER PRIMARY KEY,
    operatorID TEXT NOT NULL,
    operatorName TEXT NOT NULL,
    countryCode TEXT NOT NULL,
    ttCode TEXT
);
INSERT INTO tpoperators (_id, operatorID, operatorName, countryCode, ttCode) VALUES
    (1, '101', 'Bangla Mobile', '880', 'BD'),
    (2, '102', 'Delta Telecom', '880', 'BD'),
    (3, '201', 'India Mobile', '91', 'IN'),
    (4, '202', 'Sky Cellular', '91', 'IN'),
    (5, '301', 'Albion Mobile', '44', 'GB'),
    (6, '401', 'Liberty Wireless', '1', 'US');

-- Top-up amounts per operator: denomination in the destination currency (dCurrency), price in
-- the source currency (sCurrency).
CREATE TABLE pricelist (
    _id INTEGER PRIMARY KEY,
    operatorID TEXT NOT NULL,
    dCurrency TEXT,
    denomination INTEGER NOT NULL,
    sCurrency TEXT,
    price REAL NOT NULL
);
INSERT INTO pricelist (_id, operatorID, dCurrency, denomination, sCurrency, price) VALUES
    (1, '101', 'BDT', 100, 'USD', 1.5),
    (2, '101', 'BDT', 500, 'USD', 7.0),
    (3, '102', 'BDT', 200, 'USD', 2.9),
    (4, '201', 'INR', 100, 'USD', 1.8),
    (5, '201', 'INR', 500, 'USD', 8.5),
    (6, '202', 'INR', 250, 'USD', 4.2),
    (7, '301', 'GBP', 10, 'USD', 14.0),
    (8, '401', 'USD', 10, 'USD', 11.0),
    (9, '401', 'USD', 25, 'USD', 27.0);

-- Roaming rates; RoamingRatesHTTPRequest refreshes them from the server. countryIso is ISO3.
CREATE TABLE roamingrates (
    _id INTEGER PRIMARY KEY,
    countryName TEXT NOT NULL,
    countryIso TEXT,
    type TEXT,
    normalRates TEXT,
    ajuraRates TEXT,
    costSaved TEXT
);
INSERT INTO roamingrates (_id, countryName, countryIso, type, normalRates, ajuraRates, costSaved) VALUES
    (1, 'United Kingdom', 'GBR', 'Mobile', '1.20', '0.05', '96'),
    (2, 'United States', 'USA', 'Mobile', '1.50', '0.02', '98'),
    (3, 'India', 'IND', 'Mobile', '0.90', '0.04', '95');

CREATE TABLE currency (
    _id INTEGER PRIMARY KEY,
    currency_name TEXT,
    currency_iso TEXT,
    currency_rate REAL,
    currency_icon TEXT,
    currency_country_iso TEXT
);
INSERT INTO currency (_id, currency_name, currency_iso, currency_rate, currency_icon, currency_country_iso) VALUES
    (1, 'US Dollar', 'USD', 1.0, '$', 'USA'),
    (2, 'Pound Sterling', 'GBP', 0.79, '£', 'GBR'),
    (3, 'Indian Rupee', 'INR', 83.0, '₹', 'IND');
