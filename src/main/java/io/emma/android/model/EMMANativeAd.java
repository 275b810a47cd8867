/*
 * Models a native ad: a campaign whose content is a map of named fields, plus a template ID, a tag
 * and a webview flag. The call-to-action is taken from the campaign URL.
 */
package io.emma.android.model;

import io.emma.android.exceptions.EMMAFieldNotFoundException;

import java.util.HashMap;
import java.util.Map;

public class EMMANativeAd extends EMMACampaign {
    /**
     * Keyed by field ID, and it starts empty so lookups work before setNativeAdContent is called.
     */
    private Map<String, EMMANativeAdField> nativeAdContent = new HashMap<>();
    private String templateId;
    private int showOn;
    private String tag;

    @SuppressWarnings("unused")
    public String getField(String fieldId) throws EMMAFieldNotFoundException {
        if (!this.nativeAdContent.containsKey(fieldId)) {
            throw new EMMAFieldNotFoundException(fieldId);
        }

        return this.nativeAdContent.get(fieldId).getFieldValue();
    }

    public Map<String, EMMANativeAdField> getNativeAdContent() {
        return nativeAdContent;
    }

    public void setNativeAdContent(Map<String, EMMANativeAdField> nativeAdContent) {
        this.nativeAdContent = nativeAdContent;
    }

    private void addField(String fieldId, EMMANativeAdField field) {
        this.getNativeAdContent().put(fieldId, field);
    }

    public String getCta() {
        return this.getCampaignUrl();
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    @SuppressWarnings("unused")
    public boolean showOnWebView() {
        return showOn == 0;
    }

    public void setShowOn(int showOn) {
        this.showOn = showOn;
    }


    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

}
