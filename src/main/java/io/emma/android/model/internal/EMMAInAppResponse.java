/*
 * Gson-mapped fields of one in-app message response. @SerializedName maps the emma_ and location
 * JSON keys; the other fields match their JSON names directly.
 */
package io.emma.android.model.internal;

import com.google.gson.annotations.SerializedName;

import io.emma.android.model.EMMACoupon;

import java.util.ArrayList;
import java.util.List;

public class EMMAInAppResponse {

    @SerializedName("vertical_location")
    public int verticalLocation;
    @SerializedName("horizontal_location")
    public int horizontalLocation;
    @SerializedName("emma_show_on")
    public int showOn;
    @SerializedName("emma_position")
    public int position;
    @SerializedName("emma_url_banner_sp")
    public String bannerUrl;
    @SerializedName("emma_banner_time")
    public int bannerTime;
    @SerializedName("emma_banner_max")
    public int bannerMax;
    @SerializedName("emma_message")
    public String message;
    @SerializedName("emma_background_color")
    public String backgrounColor;
    @SerializedName("emma_text_color")
    public String textColor;
    @SerializedName("emma_shown_time")
    public int showTime;
    /**
     * Kept as a String; the campaign factories convert it with Integer.valueOf.
     */
    public String id;
    public String type;
    public String action;
    public String URL;
    /**
     * An int flag; the campaign factories treat only 1 as closable.
     */
    public int canClose;
    public String IMAGE_URL;
    /**
     * These initial values stay when the JSON omits the keys: 0 times, an empty coupon list, and
     * -1 valid redeems.
     */
    public int times = 0;
    public List<EMMACoupon> coupons = new ArrayList<>();
    public int validRedeems = -1;
}
