/*
 * Describes one native ad field as Gson maps it from the JSON keys name, subtype, type and value.
 * Type and subtype are kept as raw strings. They become enums only when read, through an exact,
 * case-sensitive match against each constant's string.
 */
package io.emma.android.model;

import com.google.gson.annotations.SerializedName;

public class EMMANativeAdField {

    @SerializedName("name")
    private String fieldName;
    @SerializedName("subtype")
    private String fieldSubtype;
    @SerializedName("type")
    private String fieldType;
    @SerializedName("value")
    private String fieldValue;

    /**
     * An unknown or null subtype maps to None; for example "cta" gives Cta, but "CTA" gives None.
     */
    public EMMANativeFieldSubtype getFieldSubType() {
        return EMMANativeFieldSubtype.getFieldSubTypeForValue(fieldSubtype);
    }

    public void setFieldSubtype(String fieldSubtype) {
        this.fieldSubtype = fieldSubtype;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public EMMANativeFieldType getFieldType() {
        return EMMANativeFieldType.getFieldTypeForValue(fieldType);
    }

    /**
     * Stores the enum's string, so getFieldType returns the same constant; None stores an empty
     * string.
     */
    public void setFieldType(EMMANativeFieldType fieldType) {
        this.fieldType = fieldType.type;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public enum EMMANativeFieldType {
        Text("text"),
        Image("image"),
        Link("link"),
        None("");

        String type;

        EMMANativeFieldType(String type) {
            this.type = type;
        }

        /**
         * Scans the constants in declaration order and returns the first whose string equals the
         * input. Null and unmatched values fall through to None, and the empty string reaches None
         * through its own entry.
         */
        static EMMANativeFieldType getFieldTypeForValue(String fieldValue) {
            for (EMMANativeFieldType fieldType : EMMANativeFieldType.values()) {
                if (fieldType.type.equals(fieldValue)) {
                    return fieldType;
                }
            }

            return EMMANativeFieldType.None;
        }
    }

    public enum EMMANativeFieldSubtype {
        Custom("custom"),
        Cta("cta"),
        None("");

        String subtype;

        EMMANativeFieldSubtype(String subtype) {
            this.subtype = subtype;
        }

        static EMMANativeFieldSubtype getFieldSubTypeForValue(String fieldType) {
            for (EMMANativeFieldSubtype fieldSubtype : EMMANativeFieldSubtype.values()) {
                if (fieldSubtype.subtype.equals(fieldType)) {
                    return fieldSubtype;
                }
            }

            return EMMANativeFieldSubtype.None;
        }
    }
}
