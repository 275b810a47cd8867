package io.emma.android.model;

/**
 * The last push notification received: its id, message, product id and optional rich URL.
 */
public class EMMAPushCampaign extends EMMACampaign {

    private String message;
    private String productID;

    public EMMAPushCampaign(int id) {
        setCampaignID(id);
        setType(Type.PUSH);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }
}
