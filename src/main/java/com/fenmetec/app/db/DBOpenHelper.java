/*
 * Creates the SQLite schema: one table for the previous city, three per-city config tables linked
 * only by their city_id column, and a notification table. Every config column is stored as
 * varchar, and JSON lists such as house_preference are kept as text. onUpgrade applies one step
 * per version between the old and the new number.
 */
package com.fenmetec.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 创建数据库
 */
public class DBOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "hz_config.db";
    /**
     * onUpgrade runs only when this number is higher than the version stored on the device; while
     * it stays 1, the upgrade step never runs.
     */
    private static final int DATABASE_VERSION = 1;
    public static final String table_previous = "hz_city_previous";
    public static final String table_base = "hz_config_base";
    public static final String table_expect_condition = "hz_expect_condition";
    public static final String table_experimental_budget = "hz_experimental_budget";

    public DBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Apart from the notification table, every CREATE statement uses "if not exists", so it does
     * not fail when the table is already present.
     */
    private final String CREATE_TABLE_PREVIOUS = "create table if not exists " + table_previous + " " +
            "(_id integer primary key autoincrement," +
            "city_id varchar(11)," +
            "city_name varchar(20)," +
            "e_name varchar(20)," +
            "image varchar(20))";

    private final String CREATE_TABLE_BASE = "create table if not exists " + table_base + " " +
            "(_id integer primary key autoincrement," +
            "city_id varchar(11)," +
            "city_name varchar(20)," +
            "device_id varchar(11)," +
            "api_version varchar(11)," +
            "compare_houses varchar(256))";

    private final String CREATE_TABLE_EXPECT_CONDITION = "create table if not exists " + table_expect_condition + " " +
            "(_id integer primary key autoincrement," +
            "city_id varchar(11)," +
            "district_id varchar(11)," +
            "district_name varchar(20)," +
            "street_id varchar(11)," +
            "street_name varchar(20)," +
            "station_num varchar(11)," +
            "is_register varchar(11))";

    /**
     * house_preference holds a JSON array of id/name objects that LocalConfigDao.queryAll parses.
     */
    private final String CREATE_TABLE_EXPERIMENTAL_BUDGET = "create table if not exists " + table_experimental_budget + " " +
            "(_id integer primary key autoincrement," +
            "city_id varchar(11)," +
            "min_price varchar(11)," +
            "max_price varchar(11)," +
            "min_area varchar(11)," +
            "max_area varchar(11)," +
            "price_unit varchar(20)," +
            "house_preference varchar(256))";
    private final String CREATE_TABLE_XGPUSH = "CREATE TABLE notification (id integer primary key autoincrement,msg_id varchar(64),title varchar(128),activity varchar(256)," +
            "notificationActionType varchar(512),content text,update_time varchar(16))";

    /**
     * Matches the schema that onCreate builds; the upgrade case keyed on it turns that schema into
     * the next one.
     */
    private static final int FIRST_DATABASE_VERSION = 1;

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // 历史城市数据表
        sqLiteDatabase.execSQL(CREATE_TABLE_PREVIOUS);
        // 基础配置表(针对每一个城市)
        sqLiteDatabase.execSQL(CREATE_TABLE_BASE);
        //找房条件配置表
        sqLiteDatabase.execSQL(CREATE_TABLE_EXPECT_CONDITION);
        //实验预算表(针对每个城市)
        sqLiteDatabase.execSQL(CREATE_TABLE_EXPERIMENTAL_BUDGET);
        //信鸽消息推送表
        sqLiteDatabase.execSQL(CREATE_TABLE_XGPUSH);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        // Applies each step from oldVersion up to newVersion - 1 in order; for example, going from
        // 1 to 2 runs only i = 1, which adds previous_city_id to the base table.
        for (int i = oldVersion; i < newVersion; i++)
            switch (i) {
                case FIRST_DATABASE_VERSION:
                    final String ADD_PREVIOUS_CITY_ID = "ALTER TABLE " + table_base + " ADD COLUMN previous_city_id VARCHAR(11)";
                    sqLiteDatabase.execSQL(ADD_PREVIOUS_CITY_ID);
                    break;
            }
    }
}
