/*
 * Gson-mapped remote settings giving in-app subscription product ids and display prices for week,
 * month, year and Aq tiers. Each id getter falls back to the package name plus a suffix when the
 * configured id is empty. getTypeOfSku and getPriceOfSku match a sku against those resolved ids in
 * week, month, year order. Calling checkProperty after parsing lets the Aq tier inherit the year
 * id and price.
 */
package com.selleno.wallpaper.model;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class Property {

    public static final String SH_SHI = "shi";
    public static final String SH_FOU = "fou";
    public static final String PREFIX_WEEK = "vip";
    public static final String PREFIX_MONTH = "vipmonth";
    public static final String PREFIX_YEAR = "vipyear";

    public String aq = SH_SHI;

    public String sh = SH_FOU;

    public String version;

    @SerializedName("iap_vip_product_id")
    public String iapWeekPid;
    @SerializedName("iap_vip_month_product_id")
    public String iapMonthPid;
    @SerializedName("iap_vip_year_product_id")
    public String iapYearPid;
    @SerializedName("iap_vip_aq_product_id")
    public String iapAqPid;
    @SerializedName("vip_price")
    public String vWeekPrice = "$9.99";
    @SerializedName("vip_month_price")
    public String vMonthPrice = "$19.99";
    @SerializedName("vip_year_price")
    public String vYearPrice = "$94.99";
    @SerializedName("v_aq_price")
    public String vAqPrice;

    public int fp = 0 ;

    /**
     * Fills an empty Aq id or price from the year tier.
     */
    public void checkProperty(Context context){
        if(TextUtils.isEmpty(iapAqPid)){
            iapAqPid = getIapVipYearPid(context) ;
        }

        if(TextUtils.isEmpty(vAqPrice)){
            vAqPrice = vYearPrice ;
        }
    }

    public String getIapVipPid(Context context) {
        if (TextUtils.isEmpty(iapWeekPid)) {
            // Example: package a.b yields a.b.vip; month and year build a.b.vipmonth and
            // a.b.vipyear.
            return context.getPackageName() + "." + PREFIX_WEEK;
        }

        return iapWeekPid;
    }

    public String getIapVipMonthPid(Context context) {
        if (TextUtils.isEmpty(iapMonthPid)) {
            return context.getPackageName() + "." + PREFIX_MONTH;
        }

        return iapMonthPid;
    }

    public String getIapVipYearPid(Context context) {
        if (TextUtils.isEmpty(iapYearPid)) {
            return context.getPackageName() + "." + PREFIX_YEAR;
        }

        return iapYearPid;
    }

    public String getIapVipAqPid(Context context) {
        if (TextUtils.isEmpty(iapAqPid)) {
            // Stores the fallback, so later reads return it even if the year id changes.
            iapAqPid = getIapVipYearPid(context) ;
        }

        return iapAqPid;
    }

    public String getTypeOfSku(Context context, String sku) {
        if (getIapVipPid(context).equals(sku)) {
            return "week";
        } else if (getIapVipMonthPid(context).equals(sku)) {
            return "month";
        } else if (getIapVipYearPid(context).equals(sku)) {
            return "year";
        }

        // Returns the text "null", not a null reference, when no tier matches; the Aq id is not
        // checked.
        return "null";
    }

    public float getPriceOfSku(Context context,String sku) {
        String skuPrice;
        if (getIapVipPid(context).equals(sku)) {
            skuPrice = vWeekPrice;
        } else if (getIapVipMonthPid(context).equals(sku)) {
            skuPrice = vMonthPrice;
        } else if (getIapVipYearPid(context).equals(sku)) {
            skuPrice = vYearPrice;
        } else {
            // Any unmatched sku is priced from vAqPrice, which is null unless the JSON set it or
            // checkProperty ran, giving 0.
            skuPrice = vAqPrice;
        }

        float result = 0.0f;
        if (!TextUtils.isEmpty(skuPrice)) {
            // Treats the first character as the currency sign: "$9.99" becomes "9.99" and parses
            // to 9.99f; unparsable text logs and yields 0.
            String rmd = skuPrice.substring(1);
            if (!TextUtils.isEmpty(rmd)) {
                try {
                    result = Float.parseFloat(rmd);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

}
