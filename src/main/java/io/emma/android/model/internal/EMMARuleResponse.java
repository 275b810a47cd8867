/*
 * Gson-mapped rule payload with public fields named after their JSON keys, except the two location
 * fields. Boxed fields stay null when the key is absent.
 */
package io.emma.android.model.internal;

import com.google.gson.annotations.SerializedName;

public class EMMARuleResponse {

    public Integer id;
    public String type;
    public String URL;
    public String IMAGE_URL;
    public String emma_message;
    public String emma_url_banner_tb;
    public String emma_url_banner_sp;
    public Integer emma_banner_max;
    public Integer emma_banner_time;
    public Long emma_shown_time;
    public String emma_text_color;
    public String emma_background_color;
    public Integer times;
    public Integer emma_show_on;
    public Integer canClose;
    @SerializedName("horizontal_location")
    public int horizontalLocation;
    @SerializedName("vertical_location")
    public int verticalLocation;
    public Integer emma_position;

    /**
     * Converts the shown time from seconds to milliseconds, for example 8 becomes 8000.
     */
    public Long getStripShownTime() {
        return this.emma_shown_time * 1000L;
    }
}
