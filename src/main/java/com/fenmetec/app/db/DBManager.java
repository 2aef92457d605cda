/*
 * Static helpers that manage per-city configuration rows and the single "previous city" row, each
 * call building its own LocalConfigDao on the application context. A city counts as configured
 * only when it has a row in all three config tables joined by city_id. The previous city is always
 * stored in the row with _id 1, so insertPreviousTable must create that row before
 * updatePreviousTable can change it. Several helpers end in queryAll, which also refreshes the
 * JSON cached under SP_CONFIG_POST.
 */
package com.fenmetec.app.db;

import com.fenmetec.app.activity.ConfigManager;
import com.fenmetec.corelibrary.base.HzCityInfo;
import com.fenmetec.corelibrary.utils.Envi;
import com.fenmetec.corelibrary.utils.Post;

import java.util.HashMap;
import java.util.Map;

// 封装数据库操作
public class DBManager {
    private static DBManager mDBManager;

    public DBManager() {

    }

    public DBManager getDBManager() {
        if (mDBManager == null)
            synchronized (DBManager.class) {
                if (mDBManager == null)
                    mDBManager = new DBManager();
            }
        return mDBManager;
    }

    /**
     * 切换城市时，城市没有配置信息，则在数据库中插入3个表数据，id为城市id
     */
    public static boolean initCurrentCityTable(String city_id) {
        // Each row starts with only city_id set; every other column stays NULL until it is
        // updated.
        LocalConfigDao localConfigDao = new LocalConfigDao(Envi.appContext);
        Map<String, String> mapValue = new HashMap<>();
        mapValue.put("city_id", city_id);
        boolean resultCondition = localConfigDao.add(mapValue, DBOpenHelper
                .table_expect_condition);
        boolean resultBudget = localConfigDao.add(mapValue, DBOpenHelper
                .table_experimental_budget);
        boolean result = localConfigDao.add(mapValue, DBOpenHelper.table_base);

        // All three inserts run before the check, so a failure in one table does not stop the
        // others from being inserted.
        return (result && resultBudget && resultCondition);
    }

    public static boolean cityMatchTableExists(String city_id) {
        LocalConfigDao localConfigDao = new LocalConfigDao(Envi.appContext);
        // queryAll returns a Post only when the joined query finds rows in all three tables, and
        // as a side effect it rewrites the cached SP_CONFIG_POST JSON.
        Post mPost = localConfigDao.queryAll(city_id);
        return mPost == null ? false : true;
    }

    /**
     * 如果为空，则插入数据: 城市id 0, 城市name 0, e_name 和 image 为空
     */
    public static boolean insertPreviousTable() {
        LocalConfigDao localConfigDao = new LocalConfigDao(Envi.appContext);
        // The previous city is kept as a single row found by _id 1.
        HzCityInfo previousCity = localConfigDao.query("_id = ?", "1", DBOpenHelper
                .table_previous);
        if (previousCity == null) {
            Map<String, String> mapValue = new HashMap<>();
            mapValue.put("city_id", "0");
            mapValue.put("city_name", "0");
            mapValue.put("e_name", "");
            mapValue.put("image", "");
            return localConfigDao.add(mapValue, DBOpenHelper.table_previous);
        }
        return true;
    }


    public static boolean updatePreviousTable(HzCityInfo cityInfo) {

        LocalConfigDao localConfigDao = new LocalConfigDao(Envi.appContext);
        Map<String, String> mapValue = new HashMap<>();
        mapValue.put("city_id", cityInfo.id);
        mapValue.put("city_name", cityInfo.name);
        mapValue.put("e_name", cityInfo.e_name);
        mapValue.put("image", cityInfo.image);
        // The where clause targets _id 1; if that row is missing, update returns 0, not -1, so
        // this still returns true without storing anything.
        return localConfigDao.update(mapValue, "_id = ?", "1", DBOpenHelper
                .table_previous) == -1 ? false : true;
    }

    public static HzCityInfo getPreviousCityInfo() {
        LocalConfigDao localConfigDao = new LocalConfigDao(Envi.appContext);
        HzCityInfo info = localConfigDao.query("_id = ?", "1", DBOpenHelper
                .table_previous);
        // ConfigManager receives the value even when it is null, so a missing row also clears its
        // city.
        ConfigManager.getConfigManager().setCityInfo(info);
        return info;
    }


    /**
     * 1.清除数据  2.添加数据
     */
    public static void resetAllByCity(HzCityInfo cityInfo) {
        LocalConfigDao localConfigDao = new LocalConfigDao(Envi.appContext);
        //1.
        localConfigDao.del(DBOpenHelper.table_expect_condition, cityInfo.id);
        localConfigDao.del(DBOpenHelper.table_experimental_budget, cityInfo.id);
        //2.
        Map<String, String> mapValue = new HashMap<>();
        mapValue.put("city_id", cityInfo.id);
        localConfigDao.add(mapValue, DBOpenHelper
                .table_expect_condition);
        localConfigDao.add(mapValue, DBOpenHelper
                .table_experimental_budget);
        // The result is discarded; the call is made to rewrite the SP_CONFIG_POST cache from the
        // freshly reset rows.
        localConfigDao.queryAll(cityInfo.id);
    }



}
