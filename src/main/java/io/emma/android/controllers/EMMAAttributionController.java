/*
 * Recognises attribution parameters in incoming URIs, records click events for them, and keeps
 * retargeting campaigns that are still inside their attribution window so they can be attached to
 * tracked events. trackAttributionIfNeeded reads the query parameters. Retargeting links (ecid, aw
 * and rt=true) go to treatReTargetingAttr, which sends an engagement click and stores or updates
 * the campaign. Other links carrying entw go to treatBasicAttr, which only sends a basic click.
 * URIs counted as web addresses must also match a powlink domain. The
 * addAttributionCampaignIfNeeded overloads attach every stored campaign whose window is open under
 * "e_attribution_ecid" and delete expired ones along the way; syncObject guards those passes and
 * the migration save.
 */
package io.emma.android.controllers;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import io.emma.android.EMMA;
import io.emma.android.model.AttributionCampaign;
import io.emma.android.model.internal.EMMATransmitObject;
import io.emma.android.utils.EMMALog;
import io.emma.android.utils.EMMAUrlUtils;
import io.emma.android.utils.EMMAUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

public class EMMAAttributionController extends EMMABaseController {
    private final Object syncObject = new Object();
    /**
     * Accepted without configuration; hostMatchesDomain also accepts their subdomains.
     */
    private final String[] defaultPowlinkDomains = {"powlink.io", "powlink-beta.emma.io", "powlink-pre.emma.io"};
    /**
     * These keys are stripped from the stored params, so e_params carries only the other query
     * values; for example, "ecid=a&aw=24&rt=true&utm=x" leaves {utm=x}.
     */
    private final String[] reservedUrlParams = {"ecid", "aw", "rt", "entw"};
    private EMMADataController dataController;

    public EMMAAttributionController(EMMAController emmaController) {
        super(emmaController);
        dataController = emmaController.getDataController();
        // Runs in the constructor, so a campaign kept in the single-campaign slot moves into the
        // keyed store before any lookup.
        migrateAttributionCampaign();
    }

    public void trackAttributionIfNeeded(Uri uri) {
        Map<String, String> params = getUrlParams(uri);
        if (params.size() > 0) {
            // Retargeting is tested first, so a URI with both the retargeting keys and entw is
            // handled only as retargeting.
            if (isReTargetingUrl(uri, params)) {
                treatReTargetingAttr(params);
            } else {
                if (isBasicUrl(uri, params)) {
                    treatBasicAttr(params);
                }
            }
        }

    }

    public void treatReTargetingAttr(Map<String, String> params) {
        try {
            AttributionCampaign attributionCampaign = createRetargetingCampaign(params);
            sendEngagementClick(attributionCampaign);
            createOrUpdateCampaign(attributionCampaign);
        } catch (NumberFormatException exc) {
            EMMALog.e("Invalid attribution window");
        }
    }

    private AttributionCampaign createRetargetingCampaign(Map<String, String> params) throws NumberFormatException {
        AttributionCampaign attributionCampaign = new AttributionCampaign();
        attributionCampaign.setHashSource(params.get("ecid"));
        // ecid and aw are read before removeReservedUrlParams deletes them. The caller's map is
        // changed in place.
        attributionCampaign.setAttributionWindow(Integer.parseInt(params.get("aw")));
        this.removeReservedUrlParams(params);
        attributionCampaign.setParams(params);
        return attributionCampaign;
    }

    private AttributionCampaign createBasicCampaign(Map<String, String> params) {
        AttributionCampaign attributionCampaign = new AttributionCampaign();
        // Basic campaigns use entw as the source id and get no attribution window.
        attributionCampaign.setHashSource(params.get("entw"));
        this.removeReservedUrlParams(params);
        attributionCampaign.setParams(params);
        return attributionCampaign;
    }

    public void treatBasicAttr(Map<String, String> params) {
        AttributionCampaign attributionCampaign = createBasicCampaign(params);
        sendBasicClick(attributionCampaign);
    }

    private void addNewCampaign(AttributionCampaign attributionCampaign) {
        attributionCampaign.setCreated(EMMAUtils.getDefaultDate());
        dataController.saveAttributionCampaigns(attributionCampaign);
    }

    /**
     * Keeping the first created date means the window is still measured from the first click, with
     * the newest aw.
     */
    private void updateCampaign(AttributionCampaign attributionCampaign, AttributionCampaign oldCampaign) {
        attributionCampaign.setCreated(oldCampaign.getCreated());
        attributionCampaign.setUpdated(EMMAUtils.getDefaultDate());
        dataController.saveAttributionCampaigns(attributionCampaign);
    }

    private boolean currentHasValidWindow(AttributionCampaign current) {
        if (current != null) {
            // The deadline is created plus attributionWindow hours; for example, created at 10:00
            // with aw 24 gives 10:00 the next day, and the campaign is valid only strictly before
            // that.
            Date deadline = EMMAUtils.addHoursToDate(current.getCreated(), current.getAttributionWindow());
            return EMMAUtils.getDefaultDate().before(deadline);
        }

        return false;
    }

    private HashMap<String, AttributionCampaign> getCurrentAttributionCampaigns() {
        return dataController.getAttributionCampaigns();
    }


    public void addAttributionCampaignIfNeeded(EMMATransmitObject theTrack) {
        JsonArray jsonArray = getEMMAController().getAttributionController().getValidAttrCampaigns();
        if (jsonArray.size() > 0) {
            if (theTrack.getAttributtes() == null) {
                theTrack.setAttributes(new HashMap());
            }
            // Only added when at least one campaign is still valid. An existing attributes map is
            // reused, and any earlier e_attribution_ecid value is overwritten.
            theTrack.getAttributtes().put("e_attribution_ecid", jsonArray);
        }
    }

    public void addAttributionCampaignIfNeeded(Map<String, Object> track) {
        JSONArray jsonArray = getEMMAController().getAttributionController().getValidAttrCampaignsLegacy();

        if (jsonArray.length() > 0) {
            // When the track has no attributes entry, a new map is created. An existing entry must
            // be a HashMap for the cast below to succeed.
            if (!track.containsKey(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.EVENT_ATTRIBUTES))) {
                track.put(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.EVENT_ATTRIBUTES), new HashMap());
            }
            Map<String, Object> attributes = (HashMap<String, Object>) track.get(EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.EVENT_ATTRIBUTES));
            attributes.put("e_attribution_ecid", jsonArray);
        }


    }

    private JsonArray getValidAttrCampaigns() {
        synchronized (syncObject) {
            HashMap<String, AttributionCampaign> allCampaigns = getCurrentAttributionCampaigns();
            JsonArray jsonArray = new JsonArray();

            // Reading the valid campaigns also prunes the store, because each expired one is
            // removed from storage in the same pass.
            for (AttributionCampaign current : allCampaigns.values()) {
                if (currentHasValidWindow(current)) {
                    jsonArray.add(current.toJson());
                } else {
                    dataController.removeAttributionCampaign(current.getHashSource());
                }
            }
            return jsonArray;
        }
    }

    private JSONArray getValidAttrCampaignsLegacy() {
        synchronized (syncObject) {
            HashMap<String, AttributionCampaign> allCampaigns = getCurrentAttributionCampaigns();
            JSONArray jsonArray = new JSONArray();

            try {
                for (AttributionCampaign current : allCampaigns.values()) {
                    if (currentHasValidWindow(current)) {
                        jsonArray.put(current.toJsonLegacy());
                    } else {
                        dataController.removeAttributionCampaign(current.getHashSource());
                    }
                }
            } catch (Exception e) {
                EMMALog.e("Error creating attribution campaign json");
            }

            return jsonArray;
        }
    }

    private void sendEngagementClick(AttributionCampaign current) {
        Map<String, Object> autoEvent = new HashMap<>();
        autoEvent.put("e_attribution_type", "e_click_engagement");
        autoEvent.put("e_ecid", current.getHashSource());
        autoEvent.put("e_attrw", current.getAttributionWindow());
        Map<String, String> paramsMap = current.getParams();

        if (paramsMap == null) {
            paramsMap = new HashMap<>();
        }

        // A null params map is sent as an empty JSON object, so e_params is always present.
        autoEvent.put("e_params", new Gson().toJsonTree(paramsMap));
        EMMA.getInstance().trackEvent("emma_auto_event", autoEvent);
    }

    private void sendBasicClick(AttributionCampaign current) {
        Map<String, Object> autoEvent = new HashMap<>();
        autoEvent.put("e_attribution_type", "e_click_basic");
        autoEvent.put("e_ecid", current.getHashSource());
        Map<String, String> paramsMap = current.getParams();

        if (paramsMap == null) {
            paramsMap = new HashMap<>();
        }

        autoEvent.put("e_params", new Gson().toJsonTree(paramsMap));
        EMMA.getInstance().trackEvent("emma_auto_event", autoEvent);
    }

    public boolean isValidPowlink(Uri uri) {
        String host = uri.getHost();
        if (host == null) {
            return false;
        }
        for (String validDomain : defaultPowlinkDomains) {
            if (hostMatchesDomain(host, validDomain)) {
                return true;
            }
        }

        // The configured domains are checked only after the defaults fail, so configuration can
        // add accepted domains but cannot remove the defaults.
        String[] validDomains = EMMAConfig.getInstance(getEMMAController().getApplicationContext()).getPowlinkDomains();

        if (validDomains != null) {
            if (validDomains.length > 0) {
                for (String validDomain : validDomains) {
                    if (hostMatchesDomain(host, validDomain)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Case-insensitive. A domain with a leading dot matches by suffix only, so ".example.com"
     * accepts "a.example.com" but not "example.com". Any other domain must equal the host or be
     * preceded in it by a dot, so "example.com" accepts "a.example.com" but not "badexample.com".
     */
    private boolean hostMatchesDomain(String host, String domain) {
        if (domain == null || domain.isEmpty()) {
            return false;
        }
        String h = host.toLowerCase(Locale.ROOT);
        String d = domain.toLowerCase(Locale.ROOT);
        if (d.startsWith(".")) {
            return h.endsWith(d);
        }
        return h.equals(d) || h.endsWith("." + d);
    }

    public boolean isReTargetingUrl(Uri uri, Map<String, String> params) {
        if (!isReTargeting(params)) {
            return false;
        }

        // Only URIs that EMMAUrlUtils counts as web addresses face the powlink check; any other
        // URI passes on its parameters alone.
        if (EMMAUrlUtils.isWebAddress(uri.toString())) {
            if (!isValidPowlink(uri)) {
                return false;
            }
        }
        return true;
    }

    public boolean isBasicUrl(Uri uri, Map<String, String> params) {
        if (EMMAUrlUtils.isWebAddress(uri.toString())) {
            if (!isValidPowlink(uri)) {
                return false;
            }
        }
        // For a basic link, entw is the only required key, and it is checked after the domain.
        if (!params.containsKey("entw")) {
            return false;
        }
        return true;
    }

    /**
     * rt must be exactly "true", so "TRUE" or "1" does not count as retargeting.
     */
    private boolean isReTargeting(Map<String, String> params) {
        return params.size() > 0
                && params.containsKey("ecid")
                && params.containsKey("aw")
                && params.containsKey("rt")
                && params.get("rt").equals("true");
    }

    private void migrateAttributionCampaign() {
        AttributionCampaign campaign = dataController.getAttributionCampaign();
        if (campaign != null) {
            // The single slot is cleared before the campaign is saved into the keyed store, under
            // the same lock as the valid-campaign passes.
            dataController.removeAttributionCampaign();
            synchronized (syncObject) {
                dataController.saveAttributionCampaigns(campaign);
            }
        }
    }

    private void createOrUpdateCampaign(AttributionCampaign newCampaign) {
        // Stored campaigns are keyed by hash source, so a second click with the same ecid takes
        // the update path.
        AttributionCampaign oldCampaign = getCurrentAttributionCampaigns().get(newCampaign.getHashSource());
        if (oldCampaign != null) {
            updateCampaign(newCampaign, oldCampaign);
        } else {
            addNewCampaign(newCampaign);
        }
    }

    private Map<String, String> getUrlParams(Uri uri) {
        Map<String, String> params = new HashMap<>();

        if (uri.getQuery() != null) {
            // getQueryParameter returns only the first value of a repeated name, so later
            // duplicates are dropped.
            for (String name : uri.getQueryParameterNames()) {
                String value = uri.getQueryParameter(name);
                if (value != null) {
                    params.put(name, value);
                }
            }
        }

        return params;
    }

    private void removeReservedUrlParams(Map<String, String> params) {
        for (String key : reservedUrlParams) {
            if (params.containsKey(key)) {
                params.remove(key);
            }
        }
    }

}
