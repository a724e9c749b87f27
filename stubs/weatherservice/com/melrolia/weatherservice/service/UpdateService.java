/*
 * Stand-in for the weather update service app (package com.melrolia.weatherservice), a separate
 * app that fetches weather and locates the device over the network, which can't be had here.
 * It handles what the weather app sends it, with weather from a plain data file instead of the
 * network: the file named by the system property weatherservice.data, by default
 * stubs/weatherservice/weather-data.txt. The device's position is the system property
 * weatherservice.position, the name of one of the file's cities. It writes the weather app's
 * provider and answers with the broadcasts that app reads.
 */
package com.melrolia.weatherservice.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;

import com.melrolia.weather.database.Weather;
import com.melrolia.weather.util.ConstantValues;
import com.melrolia.weather.util.Util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UpdateService extends Service {
    public static final String DATA_PROPERTY = "weatherservice.data";
    public static final String POSITION_PROPERTY = "weatherservice.position";
    private static final String DEFAULT_DATA = "stubs/weatherservice/weather-data.txt";
    private static final String AUTO_CITY_NAME = "Current city";

    private static final int STATUS_LOCATION_OFF = 0;
    private static final int STATUS_CURRENT_CITY_NOT_FOUND = 10;
    private static final int STATUS_CURRENT_CITY_FOUND = 11;
    private static final int STATUS_REFRESH_FAILED = 20;
    private static final int STATUS_REFRESHED = 21;
    private static final int STATUS_REFRESH_ALL_FAILED = 30;
    private static final int STATUS_ALL_REFRESHED = 31;

    /** One line of the data file. days[0] is today; each day is condition, high, low. */
    private static final class City {
        String id, name, area, country, link, current;
        String[][] days = new String[4][];
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if (ConstantValues.ACTION_REFRESH_CURRENT_CITY.equals(action)) {
            String id = intent.getStringExtra(ConstantValues.KEY_CITY_NAME_STRING);
            sendStatus(refresh(readData().get(id)) ? STATUS_REFRESHED : STATUS_REFRESH_FAILED);
        } else if (ConstantValues.ACTION_CITY_QUERY.equals(action)) {
            query(intent.getStringExtra(ConstantValues.KEY_CITY_NAME_STRING));
        } else if (ConstantValues.ACTION_AUTO_SEARCH_CURRENT_CITY.equals(action)) {
            sendStatus(locate());
        } else if (ConstantValues.ACTION_UPDATE_FREQUENCY.equals(action)) {
            schedule(Integer.parseInt(intent.getStringExtra(ConstantValues.KEY_UPDATE_FREQU_STRING)));
        } else if (ConstantValues.ACTION_REFRESH_ALL_CITY_WEATHER.equals(action)) {
            sendStatus(refreshAll());
        }
        return START_NOT_STICKY;
    }

    private Map<String, City> readData() {
        Map<String, City> cities = new LinkedHashMap<String, City>();
        String path = System.getProperty(DATA_PROPERTY, DEFAULT_DATA);
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(path), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("#") || line.trim().isEmpty()) {
                        continue;
                    }
                    String[] f = line.split("\t");
                    City city = new City();
                    city.id = f[0];
                    city.name = f[1];
                    city.area = f[2];
                    city.country = f[3];
                    city.link = f[4];
                    city.current = f[5];
                    for (int i = 0; i < 4; i++) {
                        city.days[i] = f[6 + i].split("/");
                    }
                    cities.put(city.id, city);
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("weather data " + path, e);
        }
        return cities;
    }

    private City findByName(String name) {
        for (City city : readData().values()) {
            if (city.name.equalsIgnoreCase(name)) {
                return city;
            }
        }
        return null;
    }

    /** Replaces the conditions rows of every selected city whose engName is the city's id. */
    private boolean refresh(City city) {
        if (city == null) {
            return false;
        }
        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(Weather.SelectedCities.CONTENT_URI, new String[] { "_id" },
                "engName=?", new String[] { city.id }, null);
        List<Long> ids = new ArrayList<Long>();
        while (cursor.moveToNext()) {
            ids.add(cursor.getLong(0));
        }
        cursor.close();
        String updateTime = Util.setUpdatedTime();
        for (long cityId : ids) {
            cr.delete(Weather.Conditions.CONTENT_URI, "cityId=?", new String[] { String.valueOf(cityId) });
            for (int i = 0; i < 4; i++) {
                ContentValues values = new ContentValues();
                values.put(Weather.Conditions.COLUMN_NAME_CITY_ID, cityId);
                values.put(Weather.Conditions.COLUMN_NAME_CONDITION, city.days[i][0]);
                values.put(Weather.Conditions.COLUMN_NAME_HIGHDEGREE, city.days[i][1]);
                values.put(Weather.Conditions.COLUMN_NAME_LOWDEGREE, city.days[i][2]);
                if (i == 0) {
                    values.put(Weather.Conditions.COLUMN_NAME_CURRENTDEGREE, city.current);
                }
                values.put(Weather.Conditions.COLUMN_NAME_UPDATETIME, updateTime);
                values.put(Weather.Conditions.COLUMN_NAME_WEATHER_URL, city.link);
                values.put(Weather.Conditions.COLUMN_NAME_IMGICON, city.link + "?day=" + i);
                cr.insert(Weather.Conditions.CONTENT_URI, values);
            }
        }
        return true;
    }

    private void query(String text) {
        String typed = text == null ? "" : text.trim().toLowerCase();
        List<String> names = new ArrayList<String>();
        List<String> areas = new ArrayList<String>();
        List<String> countries = new ArrayList<String>();
        List<String> ids = new ArrayList<String>();
        for (City city : readData().values()) {
            if (!typed.isEmpty() && city.name.toLowerCase().contains(typed)) {
                names.add(city.name);
                areas.add(city.area);
                countries.add(city.country);
                ids.add(city.id);
            }
        }
        if (names.isEmpty()) {
            names.add("null");
        }
        Intent result = new Intent(ConstantValues.ACTION_CITY_QUERY_RESULT);
        result.putExtra(ConstantValues.KEY_CITY_LIST, names.toArray(new String[0]));
        result.putExtra(ConstantValues.KEY_CITY_AREA_LIST, areas.toArray(new String[0]));
        result.putExtra(ConstantValues.KEY_CITY_COUNTRY_LIST, countries.toArray(new String[0]));
        result.putExtra(ConstantValues.KEY_CITY_ID_LIST, ids.toArray(new String[0]));
        sendBroadcast(result);
    }

    /** Gives the auto-located row, made first if missing, the city at the device's position. */
    private int locate() {
        String position = System.getProperty(POSITION_PROPERTY);
        if (position == null || position.isEmpty()) {
            return STATUS_LOCATION_OFF;
        }
        City city = findByName(position);
        if (city == null) {
            return STATUS_CURRENT_CITY_NOT_FOUND;
        }
        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(Weather.SelectedCities.CONTENT_URI, new String[] { "_id" },
                "isAuto=?", new String[] { "1" }, null);
        long autoId = cursor.moveToFirst() ? cursor.getLong(0) : -1;
        cursor.close();
        ContentValues values = new ContentValues();
        if (autoId == -1) {
            values.put(Weather.SelectedCities.COLUMN_NAME_CITY_NAME, AUTO_CITY_NAME);
            values.put(Weather.SelectedCities.COLUMN_NAME_CITY_ENGLISHNAME, "");
            values.put(Weather.SelectedCities.COLUMN_NAME_IS_AUTOLOCATION, 1);
            autoId = ContentUris.parseId(cr.insert(Weather.SelectedCities.CONTENT_URI, values));
            appendToCitySequence(cr, autoId);
        }
        values.clear();
        values.put(Weather.SelectedCities.COLUMN_NAME_CITY_NAME, city.name);
        values.put(Weather.SelectedCities.COLUMN_NAME_CITY_ENGLISHNAME, city.id);
        cr.update(ContentUris.withAppendedId(Weather.SelectedCities.CONTENT_URI, autoId), values,
                null, null);
        refresh(city);
        return STATUS_CURRENT_CITY_FOUND;
    }

    private static void appendToCitySequence(ContentResolver cr, long cityId) {
        String sequence = Util.getSettingValue(cr, Weather.Settings.ITEM_CITY_SEQUENCE);
        Util.updateSettingValue(cr, sequence == null || sequence.isEmpty() ? String.valueOf(cityId)
                : sequence + "," + cityId, Weather.Settings.ITEM_CITY_SEQUENCE);
        cr.notifyChange(Weather.Settings.CITYSEQUENCY_CHANGED_URI, null);
    }

    private int refreshAll() {
        Cursor cursor = getContentResolver().query(Weather.SelectedCities.CONTENT_URI,
                Weather.SELECTEDCITIES_PROJECTION, null, null, null);
        boolean failed = false;
        Map<String, City> data = readData();
        while (cursor.moveToNext()) {
            boolean auto = "1".equals(cursor.getString(Weather.READ_SELECTEDCITY_IS_AUTOLOCATION));
            failed |= auto ? locate() != STATUS_CURRENT_CITY_FOUND
                    : !refresh(data.get(cursor.getString(Weather.READ_SELECTEDCITY_ENGCITYNAME_INDEX)));
        }
        cursor.close();
        return failed ? STATUS_REFRESH_ALL_FAILED : STATUS_ALL_REFRESHED;
    }

    /** A repeating refresh of all cities every that many hours, replacing the last; none for 0. */
    private void schedule(int hours) {
        Intent refreshAll = new Intent(ConstantValues.ACTION_REFRESH_ALL_CITY_WEATHER);
        refreshAll.setClassName(ConstantValues.SERVICE_PACKAGE_NAME, ConstantValues.SERVICE_CLASS_NAME);
        PendingIntent operation = PendingIntent.getService(this, 0, refreshAll,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarms = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarms.cancel(operation);
        if (hours > 0) {
            long interval = hours * AlarmManager.INTERVAL_HOUR;
            alarms.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + interval, interval,
                    operation);
        }
    }

    private void sendStatus(int status) {
        Intent intent = new Intent(ConstantValues.ACTION_UPDATE_STATUS);
        intent.putExtra(ConstantValues.KEY_STATUS_STRING, status);
        sendBroadcast(intent);
    }
}
