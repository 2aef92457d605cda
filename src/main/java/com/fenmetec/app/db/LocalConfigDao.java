/*
 * Performs raw SQLite reads and writes for the config tables, opening the database through
 * DBOpenHelper at the start of each method and closing it at the end. Maps of column names to
 * string values are turned into ContentValues for inserts and updates. queryAll joins the base,
 * condition and budget tables for one city, rebuilds a nested JSON string from the joined row,
 * caches it under SP_CONFIG_POST and parses it into a Post. The city-id update also ends in
 * queryAll, so changes made through it refresh that cache.
 */
package com.fenmetec.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSONArray;
import com.fenmetec.app.model.HousePreference;
import com.fenmetec.corelibrary.base.HzCityInfo;
import com.fenmetec.corelibrary.utils.JsonUtil;
import com.fenmetec.corelibrary.utils.Post;
import com.fenmetec.corelibrary.utils.SPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 封装对数据库的操作
 */
public class LocalConfigDao {

    /**
     * One helper per DAO instance; callers such as DBManager create a new DAO for each call.
     */
    private DBOpenHelper dbOpenHelper;

    public LocalConfigDao(Context context) {
        dbOpenHelper = new DBOpenHelper(context);
    }

    public boolean add(Map<String, String> mapValue, String table_name) {
        // getReadableDatabase normally returns a writable database, which is what insert needs
        // here.
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        for (String key : mapValue.keySet()) {
            values.put(key, mapValue.get(key));
        }
        // SQLite insert returns -1 on failure, so this returns false only in that case.
        long rowid = db.insert(table_name, null, values);
        db.close();
        return rowid != -1;
    }

    public int del(String table_name, String city_id) {
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        // Removes every row of the table for that city and returns how many were removed; an
        // unknown city gives 0.
        int count = db.delete(table_name, "city_id = ?", new String[]{city_id});
        db.close();
        return count;
    }

    public int update(Map<String, String> mapValue, String city_id, String table_name) {

        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        for (String key : mapValue.keySet()) {
            values.put(key, mapValue.get(key));
        }
        int count = db.update(table_name, values, "city_id = ?", new String[]{city_id});
        db.close();
        // Rebuilds the SP_CONFIG_POST cache so it matches the updated rows.
        queryAll(city_id);
        return count;
    }

    /**
     * whereClause has one "?" bound to value, e.g. "_id = ?" with "1".
     */
    public int update(Map<String, String> mapValue, String whereClause, String value, String table_name) {

        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        for (String key : mapValue.keySet()) {
            values.put(key, mapValue.get(key));
        }
        int count = db.update(table_name, values, whereClause, new String[]{value});
        db.close();
        return count;
    }

    /**
     * 按城市id查询并打印该表的条目
     */
    public Cursor query(String cityId, String table_name) {
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        // Rows come newest first (_id descending).
        Cursor cursor = db.query(table_name, null, "city_id = ?", new String[]{cityId}, null, null, "_id desc"
        );
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                // Columns are read by position, so city_name is correct only in tables whose third
                // column is city_name, such as the previous and base tables.
                int id = cursor.getInt(0);
                String city_id = cursor.getString(1);
                String city_name = cursor.getString(2);

                System.out.println("_id:" + id + ";city_id:" + city_id + ";city_name:" + city_name);
            }
            cursor.close();
        }
        db.close();
        return cursor;

    }

    /**
     * 按条件查询城市信息，没有条目时返回null
     */
    public HzCityInfo query(String whereClause, String value, String table_name) {
        // Returns null when nothing matches; when several rows match, the loop keeps the values of
        // the last one.
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        Cursor cursor = db.query(table_name, null, whereClause, new String[]{value}, null, null, null
        );
        HzCityInfo cityInfo = null;
        if (cursor != null && cursor.getCount() > 0) {
            cityInfo = new HzCityInfo();
            while (cursor.moveToNext()) {
                cursor.getInt(0);
                cityInfo.id = cursor.getString(cursor.getColumnIndex("city_id"));
                cityInfo.name = cursor.getString(cursor.getColumnIndex("city_name"));
                // The image and e_name columns exist only in hz_city_previous, so this method
                // works only for that table.
                cityInfo.image = cursor.getString(cursor.getColumnIndex("image"));
                cityInfo.e_name = cursor.getString(cursor.getColumnIndex("e_name"));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return cityInfo;
    }

    /**
     * 查询城市下的所有配置条件
     */
    public Post queryAll(String city_id) {
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        // Inner joins need a row for the city in all three tables; if any one is missing, no rows
        // come back and the result is null.
        Cursor cursor = db.rawQuery("SELECT * FROM hz_config_base " +
                "INNER JOIN hz_expect_condition " +
                "ON hz_config_base.city_id = hz_expect_condition.city_id " +
                "INNER JOIN hz_experimental_budget " +
                "ON hz_config_base.city_id = hz_experimental_budget.city_id " +
                "WHERE hz_config_base.city_id = ?", new String[]{city_id});
        Post mPost = null;
        if (cursor != null && cursor.getCount() > 0) {
            // Each joined row overwrites the cache and mPost, so the last row wins; for example,
            // one base row, two condition rows and one budget row give two joined rows, and the
            // second one is returned.
            while (cursor.moveToNext()) {

                Map<String, String> mapValue = new HashMap<>();
                mapValue.put("city_id", cursor.getString(cursor.getColumnIndex("city_id")));
                mapValue.put("city_name", cursor.getString(cursor.getColumnIndex("city_name")));
                mapValue.put("device_id", cursor.getString(cursor.getColumnIndex("device_id")));
                mapValue.put("api_version", cursor.getString(cursor.getColumnIndex("api_version")));

                Map<String, String> expect_condition = new HashMap<>();
                expect_condition.put("district_id", cursor.getString(cursor.getColumnIndex("district_id")));
                expect_condition.put("district_name", cursor.getString(cursor.getColumnIndex("district_name")));
                expect_condition.put("street_id", cursor.getString(cursor.getColumnIndex("street_id")));
                expect_condition.put("street_name", cursor.getString(cursor.getColumnIndex("street_name")));
                expect_condition.put("station_num", cursor.getString(cursor.getColumnIndex("station_num")));
                expect_condition.put("is_register", cursor.getString(cursor.getColumnIndex("is_register")));
                // expect_condition is stored as a JSON string inside the outer map, because
                // mapValue holds only strings.
                mapValue.put("expect_condition", JsonUtil.createJSONStr(expect_condition).toString());

                Map<String, Object> experimental_budget = new HashMap<>();
                experimental_budget.put("min_price", cursor.getString(cursor.getColumnIndex("min_price")));
                experimental_budget.put("max_price", cursor.getString(cursor.getColumnIndex("max_price")));
                experimental_budget.put("min_area", cursor.getString(cursor.getColumnIndex("min_area")));
                experimental_budget.put("max_area", cursor.getString(cursor.getColumnIndex("max_area")));
                experimental_budget.put("price_unit", cursor.getString(cursor.getColumnIndex("price_unit")));
                //将 preference json数组转成 id/name 列表
                String housePreferenceStr = cursor.getString(cursor.getColumnIndex("house_preference"));
                List<HousePreference> preferenceList = JSONArray.parseArray(housePreferenceStr, HousePreference.class);
                List<Map<String, String>> experimental_preference = new ArrayList<>();
                // A null or empty preference list leaves the house_preference key out of the
                // budget JSON instead of writing an empty array.
                if (preferenceList != null && preferenceList.size() != 0) {
                    for (HousePreference housePreference : preferenceList) {
                        Map<String, String> preference = new HashMap<>();
                        preference.put("id", housePreference.id);
                        preference.put("name", housePreference.name);
                        experimental_preference.add(preference);
                    }
                    experimental_budget.put("house_preference", JsonUtil.createJsonArray(experimental_preference));
                }
                mapValue.put("experimental_budget", JsonUtil.createJSON(experimental_budget).toString());

                mapValue.put("compare_houses", cursor.getString(cursor.getColumnIndex("compare_houses")));
                String json = JsonUtil.createJSONStr(mapValue).toString();
                // This JSON string is the same one that is parsed into the returned Post.
                SPUtil.put("SP_CONFIG_POST", json);
                mPost = new Post();
                mPost.parse(json);
            }
            cursor.close();
        }
        cursor.close();
        return mPost;
    }
}
