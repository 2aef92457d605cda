/*
 * Serializable holder whose fields use the same names as the top-level keys of the config JSON
 * that queryAll builds.
 */
package com.fenmetec.app.db;

import com.fenmetec.app.model.CompareHouseBean;
import com.fenmetec.app.model.ExpectCondition;
import com.fenmetec.app.model.ExperimentalBudget;

import java.io.Serializable;
import java.util.List;

public class LocalModel implements Serializable{
    public String city_id;
    public String city_name;
    public String device_id;
    public String api_version;
    public ExpectCondition expect_condition;
    public ExperimentalBudget experimental_budget;
    /**
     * Holds the parsed list, while the base table stores compare_houses as text.
     */
    public List<CompareHouseBean> compare_houses;
}
