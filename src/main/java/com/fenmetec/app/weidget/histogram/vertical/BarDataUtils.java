package com.fenmetec.app.weidget.histogram.vertical;

import com.fenmetec.app.model.BusinessInfo;
import com.fenmetec.app.model.LifeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns counts into bar heights by dividing each by maxValue, giving one bar group per building.
 */
public class BarDataUtils {

    /**
     * Returns null, not an empty list, for a null or empty input. Each group holds four values in
     * this order: restaurant, bank, shopping, hotel. Example: 30 restaurants with maxValue 60 gives
     * 0.5.
     */
    public static List<BarGroupInfo> getDataLifeInfo(List<LifeInfo> list, int maxValue) {
        List<BarGroupInfo> barGroupInfoList = null;
        if (list != null && list.size() != 0) {
            //餐厅 银行 商圈 酒店
            barGroupInfoList = new ArrayList<BarGroupInfo>();
            for (LifeInfo lifeInfo : list) {
                BarGroupInfo barGroupInfo = new BarGroupInfo();
                List<Double> mData = new ArrayList<Double>();
                barGroupInfo.setData(mData);
                // Floating division: a maxValue of 0 gives Infinity or NaN, not an exception.
                double restaurantF = (double) lifeInfo.getRestaurant_num() / (double) maxValue;
                mData.add(restaurantF);
                double bankF = (double) lifeInfo.getBank_num() / (double) maxValue;
                mData.add(bankF);
                double shoppingF = (double) lifeInfo.getShopping_num() / (double) maxValue;
                mData.add(shoppingF);
                double hotelF = (double) lifeInfo.getHotel_num() / (double) maxValue;
                mData.add(hotelF);
                barGroupInfo.setName(lifeInfo.getBuilding_name());
                barGroupInfoList.add(barGroupInfo);
            }
        }else {
            barGroupInfoList = null;
        }
        return barGroupInfoList;
    }


    /**
     * Returns null for a null or empty input. Each group holds two values: office first, then
     * coffee.
     */
    public static List<BarGroupInfo> getDataBusinessInfo(List<BusinessInfo> list, int maxValue) {
        List<BarGroupInfo> barGroupInfoList = null;
        if (list != null && list.size() != 0) {
            //写字楼 咖啡厅
            barGroupInfoList = new ArrayList<BarGroupInfo>();
            for (BusinessInfo businessInfo : list) {
                BarGroupInfo barGroupInfo = new BarGroupInfo();
                List<Double> mData = new ArrayList<Double>();
                barGroupInfo.setData(mData);
                double officeF = (double) businessInfo.getOffice_num() / (double) maxValue;
                mData.add(officeF);
                double coffeeF = (double) businessInfo.getCoffee_num() / (double) maxValue;
                mData.add(coffeeF);
                barGroupInfo.setName(businessInfo.getBuilding_name());
                barGroupInfoList.add(barGroupInfo);
            }
        }else {
            barGroupInfoList = null;
        }
        return barGroupInfoList;
    }
}
