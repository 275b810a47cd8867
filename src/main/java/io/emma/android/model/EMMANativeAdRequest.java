package io.emma.android.model;

/**
 * Request for the native ads of one template; a batch request asks for all its ads at once.
 */
public class EMMANativeAdRequest extends EMMAInAppRequest {

    private String templateId;
    private boolean batch;

    public EMMANativeAdRequest() {
        super(EMMACampaign.Type.NATIVEAD);
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public boolean isBatch() {
        return batch;
    }

    public void setBatch(boolean batch) {
        this.batch = batch;
    }
}
