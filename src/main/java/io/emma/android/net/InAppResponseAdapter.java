/*
 * Gson deserializer that accepts three shapes of in-app response. A number, quoted or not, becomes
 * validRedeems. An array becomes a coupon list with type "coupon". Any other value is parsed as a
 * plain EMMAInAppResponse.
 */
package io.emma.android.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import io.emma.android.model.EMMACoupon;
import io.emma.android.model.internal.EMMAInAppResponse;
import io.emma.android.utils.EMMAUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Adapter to convert a JSON response (number of valid redeems, list of
 * {@link EMMACoupon} or object) to {@link EMMAInAppResponse}.
 */
class InAppResponseAdapter implements JsonDeserializer<EMMAInAppResponse> {
    @Override
    public EMMAInAppResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // Quotes are stripped so that 5 and "5" are treated alike. For example, "12" becomes 12,
        // and 12 is stored as validRedeems.
        String test = json.toString();
        test = test.replace("\"", "");
        // A separate Gson without this adapter is used, so parsing at the end does not call back
        // into this method and recurse.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        if (EMMAUtils.isNumeric(test)) {
            EMMAInAppResponse inAppResponse = new EMMAInAppResponse();
            inAppResponse.validRedeems = Integer.valueOf(test);
            return inAppResponse;
        }
        // An empty array still gives type "coupon" with an empty list.
        if (json instanceof JsonArray) {
            Iterator<JsonElement> iter = ((JsonArray) json).iterator();
            List<EMMACoupon> coupons = new ArrayList<>();
            while (iter.hasNext()) {
                JsonElement entry = iter.next();
                EMMACoupon coupon = gson.fromJson(entry, EMMACoupon.class);
                coupons.add(coupon);
            }
            EMMAInAppResponse inAppResponse = new EMMAInAppResponse();
            inAppResponse.coupons = coupons;
            inAppResponse.type = "coupon";
            return inAppResponse;
        } else {
            // Objects, and any other value that is neither numeric nor an array, are mapped field
            // by field with the same date format as the API client.
            return gson.fromJson(json, EMMAInAppResponse.class);
        }
    }
}
