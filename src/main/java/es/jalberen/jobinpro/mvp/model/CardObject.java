package es.jalberen.jobinpro.mvp.model;

import com.parse.ParseObject;

import java.util.Locale;

/**
 * Saved card row of the cards screen, built from a PayCard object. The empty instance, with id
 * "ADD_CARD", is the tile that opens the add-card screen.
 */
public class CardObject {

    private String idCard;
    private String idStripeCard;
    private String typeCard;
    private boolean isDefault;
    private String numberCard;
    private String dateCard;

    private CardObject(String idCard, String idStripeCard, String typeCard, boolean isDefault, String numberCard, String dateCard) {
        this.idCard = idCard;
        this.idStripeCard = idStripeCard;
        this.typeCard = typeCard;
        this.isDefault = isDefault;
        this.numberCard = numberCard;
        this.dateCard = dateCard;
    }

    /**
     * The id is the PayCard objectId (setDefaultPaycard), the Stripe id is "CardId"
     * (deleteStripeCard). Expiry shows as "MM/yy", e.g. 7 and 2027 give "07/27".
     */
    public static CardObject getCardInstance(ParseObject payCard) {
        return new CardObject(
                payCard.getObjectId(),
                payCard.getString("CardId"),
                payCard.has("Brand") ? payCard.getString("Brand").toLowerCase(Locale.ROOT) : "other",
                payCard.getBoolean("Default"),
                String.format("**** **** **** %s", payCard.getString("Last4")),
                String.format(Locale.FRANCE, "%02d/%02d", payCard.getInt("ExpMonth"), payCard.getInt("ExpYear") % 100)
        );
    }

    public static CardObject getCardEmpty() {
        return new CardObject("ADD_CARD", null, "other", false, null, null);
    }

    public String getIdCard() {
        return idCard;
    }

    public String getIdStripeCard() {
        return idStripeCard;
    }

    public String getTypeCard() {
        return typeCard;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public String getNumberCard() {
        return numberCard;
    }

    public String getDateCard() {
        return dateCard;
    }
}
