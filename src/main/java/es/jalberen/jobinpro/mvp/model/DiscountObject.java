/*
 * Maps one advantage row to four display strings, copied once when the object is built. The
 * private constructor makes getDiscount the only way to create one, and the fields never change
 * afterwards.
 */
package es.jalberen.jobinpro.mvp.model;

import com.parse.ParseObject;

/**
 * Advantage shown in the advantages list, built from a "Cards" object.
 */
public class DiscountObject {

    private String titleDiscount;
    private String subTitleDiscount;
    private String imageDiscount;
    private String urlDiscount;

    private DiscountObject(String titleDiscount, String subTitleDiscount, String imageDiscount, String urlDiscount) {
        this.titleDiscount = titleDiscount;
        this.subTitleDiscount = subTitleDiscount;
        this.imageDiscount = imageDiscount;
        this.urlDiscount = urlDiscount;
    }

    /**
     * A row without an "Image" file gives a null image url.
     */
    public static DiscountObject getDiscount(ParseObject card) {
        // getParseFile is called twice: the first call only tests whether the file is there, and
        // the url is read from the file object itself. Missing Title, Subtitle or Url keys come
        // through as null.
        return new DiscountObject(
                card.getString("Title"),
                card.getString("Subtitle"),
                card.getParseFile("Image") != null ? card.getParseFile("Image").getUrl() : null,
                card.getString("Url")
        );
    }

    public String getTitleDiscount() {
        return titleDiscount;
    }

    public String getSubTitleDiscount() {
        return subTitleDiscount;
    }

    public String getImageDiscount() {
        return imageDiscount;
    }

    public String getUrlDiscount() {
        return urlDiscount;
    }
}
