/*
 * Gson-mapped native ad payload. JSON keys map to fields through @SerializedName where the names
 * differ. Helper getters turn the raw field list and close flag into ready values.
 */
package io.emma.android.model.internal;

import com.google.gson.annotations.SerializedName;

import io.emma.android.model.EMMANativeAdField;

import java.util.List;

public class EMMANativeAdResponse {

    @SerializedName("id")
    private String nativeAdTemplateId;

    @SerializedName("show_on")
    private int showOn;

    @SerializedName("can_close")
    private String canClose;

    private List<EMMANativeAdField> fields;

    @SerializedName("campaign_id")
    private String campaignId;

    private int times;

    private String tag;

    public List<EMMANativeAdField> getFields() {
        return fields;
    }

    public String getNativeAdTemplateId() {
        return nativeAdTemplateId;
    }

    /**
     * Scans fields in list order and returns the value of the first Link field whose subtype is
     * Cta or Custom. For example, fields [Text, Link/Cta "a", Link/Custom "b"] give "a". The
     * result is null when the list is null or nothing matches.
     */
    public String getCta() {
        if (fields == null) {
            return null;
        }
        for (EMMANativeAdField field : fields) {
            if (EMMANativeAdField.EMMANativeFieldType.Link == field.getFieldType() &&
                    (EMMANativeAdField.EMMANativeFieldSubtype.Cta == field.getFieldSubType() ||
                            EMMANativeAdField.EMMANativeFieldSubtype.Custom == field.getFieldSubType())) {
                return field.getFieldValue();
            }
        }
        return null;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public int getTimes() {
        return times;
    }

    public int getShowOn() {
        return showOn;
    }

    /**
     * Only the exact string "1" means closable; "0", any other text and a missing value all give
     * false.
     */
    public boolean getCanClose() {
        return "1".equals(canClose);
    }

    public String getTag() {
        return tag;
    }
}
