/*
 * Data layer for a job marketplace app that talks to a Parse backend. It reads remote config
 * flags, loads the logged-in user, queries job, notification, message and profile tables, calls
 * server cloud functions, and writes small rows. Almost every method starts a Bolts background
 * task and then blocks on it with waitForCompletion before it reports through the caller's
 * callback. Methods scoped to the user first go through getCurrentUser, which refetches the user
 * and logs it out locally if the fetch fails. Cloud calls take one of two routes: ParseCloud
 * through callParseFunction, or an HTTPS helper run as an AsyncTask through callAsyncFunction. The
 * buy, report and delete operations use the second route and parse a JSON error body when the call
 * fails.
 */
package es.jalberen.jobinpro.data;

import android.os.AsyncTask;
import android.util.Log;

import com.parse.Parse;
import com.parse.ParseCloud;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import bolts.Task;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.mvp.App;
import es.jalberen.jobinpro.mvp.model.CloudResponse;
import es.jalberen.jobinpro.resources.DateUtils;
import es.jalberen.jobinpro.resources.parse.ParseHttpsCloud;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each operation follows the same pattern: build a query or cloud call, wait for the task to
 * finish, then report. A non-null result goes to success, a recorded error is logged and goes to
 * error, and a task with neither also goes to error. Because of this blocking, the callback
 * normally runs on the calling thread before the method returns. The exception is work placed
 * inside a getCurrentUser callback, which runs only when the user fetch completes.
 */
public class SashidoRepository implements SashidoData {
    private static final String TAG = "SashidoRepository";

    /**
     * getEnvironment compares App.SERVER against these values, and only TEST produces a label.
     */
    public enum Server {PRODUCTION, TEST}

    private static SashidoRepository instance;

    /**
     * The instance is created on the first call and reused after that. The class has no other
     * fields, so any state it depends on, such as the current user or installation, is held by the
     * Parse SDK.
     */
    public static SashidoRepository getInstance() {
        if (instance == null) {
            instance = new SashidoRepository();
        }

        return instance;
    }

    /**
     * Fetches the remote config synchronously. The flag counts only when a config actually
     * arrives, so a failed or interrupted fetch reads as not in maintenance. A missing key also
     * reads as false, because getBoolean returns false for absent keys.
     */
    @Override
    public boolean serverInMaintenance() {
        boolean inMaintenance;

        // config starts as null so that an interrupt thrown inside getConfig leaves it null and
        // the check below falls through to false.
        ParseConfig config = null;
        try {
            config = getConfig();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        inMaintenance = config != null && config.getBoolean("serverInMaintenance");

        return inMaintenance;
    }

    /**
     * Tells whether this build may keep running. The required minimum comes from the config key
     * minVersionProAndroid. A missing config, a missing key or a stored zero all fall back to 76.
     */
    @Override
    public boolean serverMinVersion() {
        boolean supported;

        ParseConfig config = null;
        try {
            config = getConfig();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        int minVersion;
        // getInt returns 0 for a missing key, so zero also means "not set". For example, a stored
        // 150 gives 148 >= 150, which is false. No config gives 148 >= 76, which is true.
        if (config != null && config.getInt("minVersionProAndroid") != 0) {
            minVersion = config.getInt("minVersionProAndroid");
        } else {
            minVersion = 76;
        }

        // true while this build (148) still meets the required minimum
        supported = 148 >= minVersion;

        return supported;
    }

    /**
     * Returns a localized label only when the TEST server is selected. Under PRODUCTION it returns
     * null, so callers need to treat null as "nothing to show".
     */
    @Override
    public String getEnvironment() {
        String environment = null;
        if (App.SERVER.equals(Server.TEST)) {
            environment = Parse.getApplicationContext().getString(R.string.test);
        }
        return environment;
    }

    @Override
    public void logIn(String username, String password, LogInCallback callback) {
    }

    /**
     * Logs out in two steps. If there is a current installation, the cloud function
     * closeSessionAndroid receives that installation's id. Then the Parse session is ended in the
     * background. A failed cloud call does not stop the logout, because getResult on a faulted
     * task simply yields null. Only an interrupt ends the method early.
     */
    @Override
    public void logOut(final RegularCallback callback) {
        if (ParseInstallation.getCurrentInstallation() != null) {
            try {
                HashMap<String, Object> params = new HashMap<>();
                // getObjectId is null for an installation that has never been saved, so the server
                // can receive a null id here.
                params.put("currentInstaId", ParseInstallation.getCurrentInstallation().getObjectId());

                Task<Object> response = callParseFunction("closeSessionAndroid", params);
                // On an interrupt, callback.error() fires here and the method returns, so the
                // logout below does not fire a second callback.
                response.getResult();
            } catch (InterruptedException e) {
                e.printStackTrace();
                callback.error();
                return;
            }
        }

        // The caller's callback fires once, from the completion handler of the background logout:
        // error if the SDK reports an exception, success otherwise.
        ParseUser.logOutInBackground(e -> {
            if (e != null) {
                e.printStackTrace();
                callback.error();
            } else {
                callback.success();
            }
        });
    }

    /**
     * Refetches the cached user from the server so callers see current field values. Most
     * user-scoped methods here run their work inside its success callback. Any fetch failure,
     * network failures included, also starts a background logout. With no cached user it reports
     * error at once, without touching the network.
     */
    @Override
    public void getCurrentUser(final SearchFirstCallback callback) {
        final ParseObject currentUser = ParseUser.getCurrentUser();

        if (currentUser != null) {
            currentUser.fetchInBackground((object, e) -> {
                if (e == null) {
                    // Fetching a ParseUser yields a ParseUser, so this cast matches what
                    // fetchInBackground returns.
                    callback.success((ParseUser) object);
                } else {
                    Log.e(TAG, "getCurrentUser: " + e.getMessage(), e);
                    // The local session is cleared without waiting, and the caller gets error
                    // right after the logout starts.
                    ParseUser.logOutInBackground();
                    callback.error();
                }
            });
        } else {
            Log.e(TAG, "getCurrentUser: currentUser -> NULL");
            callback.error();
        }
    }

    /**
     * Returns the locally cached user without a network round trip. Its fields can be stale, and
     * the result is null when nobody is logged in.
     */
    @Override
    public ParseObject getCurrentUserWithoutFetch() {
        ParseUser currentUser = null;

        currentUser = ParseUser.getCurrentUser();

        if (currentUser != null) {
            return currentUser;
        } else {
            return null;
        }
    }

    /**
     * Fire-and-forget. It stamps the freshly fetched user with the current time in Updated and
     * saves in the background. Neither a fetch failure nor a save failure reaches the caller; a
     * fetch failure is only logged.
     */
    @Override
    public void updateUser() {
        getCurrentUser(new SearchFirstCallback() {
            @Override
            public void success(ParseObject object) {
                object.put("Updated", Calendar.getInstance().getTime());

                object.saveInBackground();
            }

            @Override
            public void error() {
                Log.e(TAG, "updateUser: getCurrentUser");
            }
        });
    }

    /**
     * Reads Active from the fetched user. getBoolean returns false for a missing field, so a user
     * without Active is reported through resultFalse, not error.
     */
    @Override
    public void isActiveUser(final ConditionCallback callback) {
        getCurrentUser(new SearchFirstCallback() {
            @Override
            public void success(ParseObject object) {
                if (object.getBoolean("Active")) {
                    callback.resultTrue();
                } else {
                    callback.resultFalse();
                }
            }

            @Override
            public void error() {
                Log.e(TAG, "isActiveUser: updateUser");
                callback.error();
            }
        });
    }

    /**
     * Decides whether the user must accept the terms again by comparing the user's Terms date with
     * the config's termsUpdate date. A user with no Terms field gets resultTrue without any config
     * fetch.
     */
    @Override
    public void needUpdateTerms(final ConditionCallback callback) {
        getCurrentUser(new SearchFirstCallback() {
            @Override
            public void success(ParseObject object) {
                try {
                    Date termsUpdate = null;
                    if (object.has("Terms")) {
                        // The config is fetched only when there is a Terms date to compare, so
                        // users without one cost no extra round trip.
                        ParseConfig config = getConfig();
                        termsUpdate = config != null ? config.getDate("termsUpdate") : null;
                    }

                    // There are three outcomes. If Terms is present but no termsUpdate is
                    // available (the config fetch failed or the key is absent), the result is
                    // error. If Terms falls on or after termsUpdate, the result is resultFalse.
                    // Otherwise it is resultTrue. For example, Terms on day 10 with terms updated
                    // on day 12 is before, so resultTrue; Terms on day 12 is not before, so
                    // resultFalse.
                    if (object.has("Terms") && termsUpdate == null) {
                        callback.error();
                    } else if (object.has("Terms") && !object.getDate("Terms").before(termsUpdate)) {
                        callback.resultFalse();
                    } else {
                        callback.resultTrue();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    callback.error();
                }
            }

            @Override
            public void error() {
                Log.e(TAG, "needUpdateTerms: updateUser");
                callback.error();
            }
        });
    }

    /**
     * Makes two round trips. First the cloud function searchJobsForJober, called with no
     * parameters, returns the ids of the jobs to show as a JSON string. Then a Jobs query loads
     * display fields for those ids. It does not go through getCurrentUser and runs entirely on the
     * caller's thread.
     */
    @Override
    public void getOpenJobs(final SearchCallback callback) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            Task<Object> response = callParseFunction("searchJobsForJober", params);
            // callParseFunction has already waited, so this call returns at once. getResult and
            // getError are final from here on.
            response.waitForCompletion();

            if (response.getResult() != null) {
                // The cloud result must be a String that holds a JSON array of objects, each
                // carrying an objectId.
                JSONArray jsonArray = new JSONArray((String) response.getResult());

                // isNull(0) is true for an empty array, because an out-of-range index counts as
                // null, and also for a leading null element. Either way success(null) means "no
                // jobs" and the second query is skipped. For example, "[]" gives success(null),
                // while [{"objectId":"a"}] collects one id.
                if (jsonArray.isNull(0)) {
                    callback.success(null);
                } else {
                    ArrayList<String> itemIds = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // get throws JSONException when an element lacks objectId. The catch at
                        // the end turns that into a plain error.
                        itemIds.add(jsonArray.getJSONObject(i).get("objectId").toString());
                    }

                    // The list comes back ordered by createdAt, newest first, not in the order the
                    // cloud function listed the ids. The dotted selectKeys entries, paired with
                    // the include calls, fetch only the named fields of the CreatedBy, Vertical
                    // and Subvertical rows.
                    Task<List<ParseObject>> openJobs = ParseQuery.getQuery("Jobs")
                            .whereContainedIn("objectId", itemIds)
                            .orderByDescending("createdAt")
                            .selectKeys(Arrays.asList(
                                    "Title",
                                    "Type",
                                    "JobType",
                                    "State",
                                    "nJober",
                                    "TotalSlots",
                                    "contactMode",
                                    "PriceMax",
                                    "createdAt",
                                    "Location",
                                    "Address",
                                    "PostalCode",
                                    "Level",
                                    "Priority",
                                    "Verified",
                                    "CreatedBy" + "." + "Phone",
                                    "CreatedBy" + "." + "Name",
                                    "Vertical" + "." + "BidTime",
                                    "Subvertical" + "." + "BidTime"
                            ))
                            .include("CreatedBy")
                            .include("Vertical")
                            .include("Subvertical")
                            .findInBackground();
                    openJobs.waitForCompletion();

                    // A successful find yields a list even when nothing matched, so an empty match
                    // still reaches success with an empty list.
                    if (openJobs.getResult() != null) {
                        callback.success(openJobs.getResult());
                    } else if (openJobs.getError() != null) {
                        Log.e(TAG, "getOpenJobs: taskJobs: " + openJobs.getError().getMessage());
                        callback.error();
                    } else {
                        callback.error();
                    }
                }
            } else if (response.getError() != null) {
                Log.e(TAG, "getOpenJobs: searchJobsForJober: " + response.getError().getMessage());
                callback.error();
            } else {
                callback.error();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            callback.error();
        } catch (JSONException e) {
            e.printStackTrace();
            callback.error();
        }
    }

    /**
     * Lists the user's aceptoT notifications from the last 60 days, newest first and capped at
     * 1000 rows. Each row comes with selected fields of its job, its ToUser and its Bid.
     */
    @Override
    public void getEnrolledJobs(final SearchCallback callback) {
        getCurrentUser(new SearchFirstCallback() {
            @Override
            public void success(ParseObject object) {
                try {
                    Calendar c = Calendar.getInstance();
                    // DAY_OF_YEAR arithmetic rolls across year boundaries, so the cutoff is 60
                    // calendar days before now, at the current time of day.
                    c.add(Calendar.DAY_OF_YEAR, -60);

                    // whereNotEqualTo on Hidden also matches rows where Hidden is unset, so only
                    // rows explicitly marked true are left out. getDeletedJobs reads the rows that
                    // are marked true.
                    Task<List<ParseObject>> enrolledJobs = ParseQuery.getQuery("Notifications")
                            .whereEqualTo("FromUser", object)
                            .whereEqualTo("Type", "aceptoT")
                            .whereNotEqualTo("Hidden", true)
                            .whereGreaterThanOrEqualTo("createdAt", c.getTime())
                            .orderByDescending("createdAt")
                            .setLimit(1000)
                            .selectKeys(Arrays.asList(
                                    "Hidden",
                                    "Jobs" + "." + "createdAt",
                                    "Jobs" + "." + "Title",
                                    "Jobs" + "." + "Type",
                                    "Jobs" + "." + "Address",
                                    "Jobs" + "." + "contactMode",
                                    "Jobs" + "." + "State",
                                    "Jobs" + "." + "Location",
                                    "Jobs" + "." + "nJober",
                                    "Jobs" + "." + "Level",
                                    "Jobs" + "." + "Priority",
                                    "Jobs" + "." + "Verified",
                                    "Jobs" + "." + "JobType",
                                    "ToUser" + "." + "Location",
                                    "ToUser" + "." + "Name",
                                    "ToUser" + "." + "Phone",
                                    "Bid" + "." + "Price"))
                            .include("Jobs")
                            .include("ToUser")
                            .include("Bid")
                            .findInBackground();
                    enrolledJobs.waitForCompletion();

                    if (enrolledJobs.getResult() != null) {
                        callback.success(enrolledJobs.getResult());
                    } else if (enrolledJobs.getError() != null) {
                        Log.e(TAG, "getEnrolledJobs: " + enrolledJobs.getError().getMessage());
                        callback.error();
                    } else {
                        callback.error();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    callback.error();
                }
            }

            @Override
            public void error() {
                Log.e(TAG, "getEnrolledJobs: updateUser");
                callback.error();
            }
        });
    }

    /**
     * Uses the same user, type and 60-day window as getEnrolledJobs, but keeps only rows with
     * Hidden true and drops those whose Action is bidLoser. There is no setLimit, so the server's
     * default result limit applies.
     */
    @Override
    public void getDeletedJobs(final SearchCallback callback) {
        getCurrentUser(new SearchFirstCallback() {
            @Override
            public void success(ParseObject object) {
                try {
                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.DAY_OF_YEAR, -60);

                    Task<List<ParseObject>> deletedJobs = ParseQuery.getQuery("Notifications")
                            .whereEqualTo("FromUser", object)
                            .whereEqualTo("Type", "aceptoT")
                            .whereEqualTo("Hidden", true)
                            .whereNotEqualTo("Action", "bidLoser")
                            .whereGreaterThanOrEqualTo("createdAt", c.getTime())
                            .orderByDescending("createdAt")
                            .selectKeys(Arrays.asList(
                                    "Hidden",
                                    "Jobs" + "." + "createdAt",
                                    "Jobs" + "." + "Title",
                                    "Jobs" + "." + "Type",
                                    "Jobs" + "." + "Address",
                                    "Jobs" + "." + "State",
                                    "Jobs" + "." + "Location",
                                    "Jobs" + "." + "nJober",
                                    "Jobs" + "." + "Level",
                                    "Jobs" + "." + "Priority",
                                    "Jobs" + "." + "Verified",
                                    "Jobs" + "." + "JobType",
                                    "ToUser" + "." + "Location",
                                    "ToUser" + "." + "Name",
                                    "ToUser" + "." + "Phone",
                                    "Bid" + "." + "Price"))
                            .include("Jobs")
                            .include("ToUser")
                            .include("Bid")
                            .findInBackground();
                    deletedJobs.waitForCompletion();

                    if (deletedJobs.getResult() != null) {
                        callback.success(deletedJobs.getResult());
                    } else if (deletedJobs.getError() != null) {
                        Log.e(TAG, "getDeletedJobs: " + deletedJobs.getError().getMessage());
                        callback.error();
                    } else {
                        callback.error();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    callback.error();
                }
            }

            @Override
            public void error() {
                Log.e(TAG, "getDeletedJobs: updateUser");
                callback.error();
            }
        });
    }

    /**
     * Loads the FixedInfo row that points at the given job. createWithoutData builds a pointer
     * from the id alone, with no fetch, which is enough for an equality match. When no row
     * matches, getFirst ends in an error, so a job without FixedInfo reports error.
     */
    @Override
    public void getFixedInfo(final String fixedId, SearchFirstCallback callback) {
        try {
            Task<ParseObject> fixedInfo = ParseQuery.getQuery("FixedInfo")
                    .whereEqualTo("Job", ParseObject.createWithoutData("Jobs", fixedId))
                    .selectKeys(Arrays.asList(
                            "ID",
                            "Appointment",
                            "JoberPrice",
                            "JobPhotos",
                            "Signature"
                    ))
                    .getFirstInBackground();
            fixedInfo.waitForCompletion();

            if (fixedInfo.getResult() != null) {
                callback.success(fixedInfo.getResult());
            } else if (fixedInfo.getError() != null) {
                Log.e(TAG, "getFixedInfo: " + fixedInfo.getError().getMessage());
                callback.error();
            } else {
                callback.error();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            callback.error();
        }
    }

    /**
     * Same pattern as getFixedInfo, for the Transportation row of a job, reading only ID and
     * DeliveryDate.
     */
    @Override
    public void getTransportation(String fixedId, SearchFirstCallback callback) {
        try {
            Task<ParseObject> transportation = ParseQuery.getQuery("Transportation")
                    .whereEqualTo("Job", ParseObject.createWithoutData("Jobs", fixedId))
                    .selectKeys(Arrays.asList(
                            "ID",
                            "DeliveryDate"
                    ))
                    .getFirstInBackground();
            transportation.waitForCompletion();

            if (transportation.getResult() != null) {
                callback.success(transportation.getResult());
            } else if (transportation.getError() != null) {
                Log.e(TAG, "getTransportation: " + transportation.getError().getMessage());
                callback.error();
            } else {
                callback.error();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            callback.error();
        }
    }

    /**
     * Finds the current user's aceptoT notification for one job. A single query also pulls in the
     * job with its Vertical, Subvertical and Business, plus the ToUser and the Bid. Fields two
     * levels down, such as Jobs.Subvertical.Includes, need the nested includes like
     * Jobs.Subvertical listed below; include("Jobs") by itself does not resolve pointers inside
     * the job.
     */
    @Override
    public void getJobEnrolled(final String jobId, final SearchFirstCallback callback) {
        getCurrentUser(new SearchFirstCallback() {
            @Override
            public void success(ParseObject object) {
                try {
                    Task<ParseObject> notification = ParseQuery.getQuery("Notifications")
                            .whereEqualTo("Jobs", ParseObject.createWithoutData("Jobs", jobId))
                            .whereEqualTo("Type", "aceptoT")
                            .whereEqualTo("FromUser", object)
                            .selectKeys(Arrays.asList(
                                    "Jobs" + "." + "createdAt",
                                    "Jobs" + "." + "Title",
                                    "Jobs" + "." + "Description",
                                    "Jobs" + "." + "Type",
                                    "Jobs" + "." + "Address",
                                    "Jobs" + "." + "State",
                                    "Jobs" + "." + "Location",
                                    "Jobs" + "." + "nJober",
                                    "Jobs" + "." + "Level",
                                    "Jobs" + "." + "Priority",
                                    "Jobs" + "." + "Images",
                                    "Jobs" + "." + "Verified",
                                    "Jobs" + "." + "JobType",
                                    "Jobs" + "." + "contactMode",
                                    "Jobs" + "." + "PriceMax",
                                    "Jobs" + "." + "Requirements",
                                    "Jobs" + "." + "Vertical" + "." + "BidTime",
                                    "Jobs" + "." + "Subvertical" + "." + "BidTime",
                                    "Jobs" + "." + "Subvertical" + "." + "Includes",
                                    "Jobs" + "." + "Subvertical" + "." + "DoesntInclude",
                                    "Jobs" + "." + "Business" + "." + "Name",
                                    "Jobs" + "." + "Business" + "." + "Logo",
                                    "ToUser" + "." + "Name",
                                    "ToUser" + "." + "Phone",
                                    "ToUser" + "." + "Thumbnail",
                                    "ToUser" + "." + "Verified",
                                    "ToUser" + "." + "Location",
                                    "Bid" + "." + "Price"))
                            .include("Jobs")
                            .include("Jobs" + "." + "Vertical")
                            .include("Jobs" + "." + "Subvertical")
                            .include("Jobs" + "." + "Business")
                            .include("ToUser")
                            .include("Bid")
                            .getFirstInBackground();
                    notification.waitForCompletion();

                    if (notification.getResult() != null) {
                        callback.success(notification.getResult());
                    } else if (notification.getError() != null) {
                        Log.e(TAG, "getJobEnrolled: " + notification.getError().getMessage());
                        callback.error();
                    } else {
                        callback.error();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    callback.error();
                }
            }

            @Override
            public void error() {
                Log.e(TAG, "getJobEnrolled: updateUser");
                callback.error();
            }
        });
    }

    /**
     * Returns up to two other users enrolled in a job. It reads aceptoT notifications for that job
     * whose FromUser is not the current user, ordered oldest first, so the two earliest enrolments
     * come back with name, thumbnail and level.
     */
    @Override
    public void getJobersEnrolledInJob(final String jobId, final SearchCallback callback) {
        getCurrentUser(new SearchFirstCallback() {
            @Override
            public void success(ParseObject object) {
                try {
                    Task<List<ParseObject>> enrolledJobers = ParseQuery.getQuery("Notifications")
                            .whereEqualTo("Jobs", ParseObject.createWithoutData("Jobs", jobId))
                            .whereNotEqualTo("FromUser", object)
                            .whereEqualTo("Type", "aceptoT")
                            .setLimit(2)
                            .orderByAscending("createdAt")
                            .selectKeys(Arrays.asList(
                                    "FromUser" + "." + "Name",
                                    "FromUser" + "." + "Thumbnail",
                                    "FromUser" + "." + "Level"))
                            .include("FromUser")
                            .findInBackground();
                    enrolledJobers.waitForCompletion();

                    if (enrolledJobers.getResult() != null) {
                        callback.success(enrolledJobers.getResult());
                    } else if (enrolledJobers.getError() != null) {
                        Log.e(TAG, "getJobersEnrolledInJob: " + enrolledJobers.getError().getMessage());
                        callback.error();
                    } else {
                        callback.error();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    callback.error();
                }
            }

            @Override
            public void error() {
                Log.e(TAG, "getJobersEnrolledInJob: updateUser");
                callback.error();
            }
        });
    }

    /**
     * Loads one job directly by objectId, with fields of its creator, business, vertical and
     * subvertical. Unlike getJobEnrolled it needs no notification row and no current user. No
     * match ends in error.
     */
    @Override
    public void getJobOpen(String jobId, SearchFirstCallback callback) {
        try {
            Task<ParseObject> notification = ParseQuery.getQuery("Jobs")
                    .whereEqualTo("objectId", jobId)
                    .selectKeys(Arrays.asList(
                            "createdAt",
                            "Title",
                            "Description",
                            "Type",
                            "Address",
                            "Location",
                            "nJober",
                            "Level",
                            "Priority",
                            "Images",
                            "Verified",
                            "JobType",
                            "PriceMax",
                            "Requirements",
                            "Business" + "." + "Name",
                            "Business" + "." + "Logo",
                            "CreatedBy" + "." + "Name",
                            "CreatedBy" + "." + "Phone",
                            "CreatedBy" + "." + "Thumbnail",
                            "CreatedBy" + "." + "Verified",
                            "Vertical" + "." + "BidTime",
                            "Subvertical" + "." + "BidTime",
                            "Subvertical" + "." + "Includes",
                            "Subvertical" + "." + "DoesntInclude"))
                    .include("CreatedBy")
                    .include("Business")
                    .include("Vertical")
                    .include("Subvertical")
                    .getFirstInBackground();
            notification.waitForCompletion();

            if (notification.getResult() != null) {
                callback.success(notification.getResult());
            } else if (notification.getError() != null) {
                Log.e(TAG, "getJobOpen: " + notification.getError().getMessage());
                callback.error();
            } else {
                callback.error();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            callback.error();
        }
    }

    /**
     * Counts unread ChatMessage rows whose recipient is the current user. A count of zero is still
     * a non-null Integer, so it reaches success(0).
     */
    @Override
    public void getNMessagesHome(final CountCallback callback) {
        getCurrentUser(new SearchFirstCallback() {
            @Override
            public void success(ParseObject object) {
                try {
                    Task<Integer> task = ParseQuery.getQuery("ChatMessage")
                            .whereEqualTo("recipient", object)
                            .whereEqualTo("read", false)
                            .countInBackground();
                    task.waitForCompletion();

                    if (task.getResult() != null) {
                        callback.success(task.getResult());
                    } else if (task.getError() != null) {
                        Log.e(TAG, "getNMessagesHome: " + task.getError().getMessage());
                        callback.error();
                    } else {
                        callback.error();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    callback.error();
                }
            }

            @Override
            public void error() {
                Log.e(TAG, "getNMessagesHome: getCurrentUser");
                callback.error();
            }
        });
    }

    /**
     * Returns only the newest unread Saldo row where the user is the Jober, with the linked job's
     * title and user's name. With no unread row, getFirst fails, and the caller gets error, not
     * success(null).
     */
    @Override
    public void getSaldoHome(final SearchFirstCallback callback) {
        getCurrentUser(new SearchFirstCallback() {
            @Override
            public void success(ParseObject object) {
                try {
                    Task<ParseObject> task = ParseQuery.getQuery("Saldo")
                            .selectKeys(Arrays.asList("Price",
                                    "createdAt",
                                    "Read",
                                    "Job" + "." + "Title",
                                    "User" + "." + "Name"))
                            .include("Job")
                            .include("User")
                            .whereEqualTo("Read", false)
                            .whereEqualTo("Jober", object)
                            .orderByDescending("createdAt")
                            .getFirstInBackground();
                    task.waitForCompletion();

                    if (task.getResult() != null) {
                        callback.success(task.getResult());
                    } else if (task.getError() != null) {
                        Log.e(TAG, "getSaldoHome: " + task.getError().getMessage());
                        callback.error();
                    } else {
                        callback.error();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    callback.error();
                }
            }

            @Override
            public void error() {
                Log.e(TAG, "getSaldoHome: updateUser");
                callback.error();
            }
        });
    }

    /**
     * Returns the earliest-created Jober row linked to this user. generateJoberTable creates that
     * row when it is missing, so calling this before then reports error.
     */
    @Override
    public void getJoberTable(final SearchFirstCallback callback) {
        getCurrentUser(new SearchFirstCallback() {
            @Override
            public void success(ParseObject object) {
                try {
                    Task<ParseObject> decription = ParseQuery.getQuery("Jober")
                            .whereEqualTo("Jober", object)
                            .orderByAscending("createdAt")
                            .selectKeys(Arrays.asList(
                                    "Description",
                                    "ExperienceYears",
                                    "EmployeesNumber",
                                    "DisplacementPrice",
                                    "createdAt"
                            ))
                            .getFirstInBackground();
                    decription.waitForCompletion();

                    if (decription.getResult() != null) {
                        callback.success(decription.getResult());
                    } else if (decription.getError() != null) {
                        Log.e(TAG, "getJoberTable: " + decription.getError().getMessage());
                        callback.error();
                    } else {
                        callback.error();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    callback.error();
                }
            }

            @Override
            public void error() {
                Log.e(TAG, "getJoberTable: updateUser");
                callback.error();
            }
        });
    }

    /**
     * Asks the cloud function calculateNLeadsForJob for a count for one job. The result is cast
     * straight to Integer, so the function has to return an integer value.
     */
    @Override
    public void getNLeadsJob(final String jobId, final CountCallback callback) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("jobId", jobId);

            Task<Object> response = callParseFunction("calculateNLeadsForJob", params);
            response.waitForCompletion();

            if (response.getResult() != null) {
                callback.success((Integer) response.getResult());
            } else if (response.getError() != null) {
                Log.e(TAG, "getNLeadsJob: calculateNLeadsForJob: " + response.getError().getMessage());
                callback.error();
            } else {
                callback.error();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            callback.error();
        }
    }

    /**
     * Buys a job through the HTTPS cloud helper, not through ParseCloud; get() blocks until the
     * AsyncTask finishes. A response of type SUCCESS passes the raw result string to success. Any
     * other type is read as an error body.
     */
    @Override
    public void buyLeadJob(String jobId, final AsyncCallback callback) {
        String errorGeneric = Parse.getApplicationContext().getString(R.string.error2);

        try {
            JSONObject params = new JSONObject();
            params.put("jobId", jobId);

            CloudResponse cloudResponse = callAsyncFunction("buyJobForJober", params).get();

            if (cloudResponse != null) {
                if (cloudResponse.getType().equals("SUCCESS")) {
                    callback.success(cloudResponse.getResult());
                } else {
                    // The error body is a JSON string whose error field is itself a JSON string,
                    // so it is parsed twice to reach code and message. If error, code or message
                    // is missing, getString throws JSONException, and the catch below reports the
                    // generic error2 text.
                    JSONObject jsonResult = new JSONObject(cloudResponse.getResult());
                    JSONObject jsonError = new JSONObject(jsonResult.getString("error"));
                    String code = jsonError.getString("code");

                    if (code.equals("801")) {
                        callback.error(jsonError.getString("message"));
                    } else if (jsonError.getString("message") != null) {
                        callback.error(jsonError.getString("message"));
                    } else {
                        callback.error(errorGeneric);
                    }
                    Log.e(TAG, "buyLeadJob: jsonError: " + jsonError.toString());
                }
            } else {
                // A null response logs the problem and reports the generic error.
                Log.e(TAG, "buyLeadJob: RESULT NULL");
                callback.error(errorGeneric);
            }
        } catch (JSONException | InterruptedException e) {
            e.printStackTrace();
            callback.error(errorGeneric);
        } catch (ExecutionException e) {
            e.printStackTrace();
            callback.error(errorGeneric);
        }
    }

    /**
     * Same flow as buyLeadJob, against bidJobForJober. It also sends the bid price and the
     * availability hour as integers.
     */
    @Override
    public void buyBidJob(String jobId, int priceBid, int availabilityHour, AsyncCallback callback) {
        String errorGeneric = Parse.getApplicationContext().getString(R.string.error2);

        try {
            JSONObject params = new JSONObject();
            params.put("jobId", jobId);
            params.put("bidPrice", priceBid);
            params.put("availability", availabilityHour);

            CloudResponse cloudResponse = callAsyncFunction("bidJobForJober", params).get();

            if (cloudResponse != null) {
                if (cloudResponse.getType().equals("SUCCESS")) {
                    callback.success(cloudResponse.getResult());
                } else {
                    JSONObject jsonResult = new JSONObject(cloudResponse.getResult());
                    JSONObject jsonError = new JSONObject(jsonResult.getString("error"));
                    String code = jsonError.getString("code");

                    if (code.equals("801")) {
                        callback.error(jsonError.getString("message"));
                    } else if (jsonError.getString("message") != null) {
                        callback.error(jsonError.getString("message"));
                    } else {
                        callback.error(errorGeneric);
                    }
                    Log.e(TAG, "buyLeadJob: jsonError: " + jsonError.toString());
                }
            } else {
                Log.e(TAG, "buyLeadJob: RESULT NULL");
                callback.error(errorGeneric);
            }
        } catch (JSONException | ExecutionException e) {
            e.printStackTrace();
            callback.error(errorGeneric);
        } catch (InterruptedException e) {
            e.printStackTrace();
            callback.error(errorGeneric);
        }
    }

    /**
     * Fetches at most four of the user's aceptoT notifications newer than
     * DateUtils.getActualDateWithSubstract(60), selecting only Type. The caller gets a list of
     * size zero to four. The unit of the 60 is defined in DateUtils.
     */
    @Override
    public void getSubscriptionLifes(final SearchCallback callback) {
        getCurrentUser(new SearchFirstCallback() {
            @Override
            public void success(ParseObject object) {
                try {
                    Task<List<ParseObject>> notifications = ParseQuery.getQuery("Notifications")
                            .whereEqualTo("FromUser", object)
                            .whereEqualTo("Type", "aceptoT")
                            .whereGreaterThan("createdAt", DateUtils.getActualDateWithSubstract(60))
                            .setLimit(4)
                            .orderByDescending("createdAt")
                            .selectKeys(Collections.singletonList("Type"))
                            .findInBackground();
                    notifications.waitForCompletion();

                    if (notifications.getResult() != null) {
                        callback.success(notifications.getResult());
                    } else if (notifications.getError() != null) {
                        Log.e(TAG, "getSubscriptionLifes: " + notifications.getError().getMessage());
                        callback.error();
                    } else {
                        callback.error();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    callback.error();
                }
            }

            @Override
            public void error() {
                Log.e(TAG, "getSubscriptionLifes: updateUser");
                callback.error();
            }
        });
    }

    /**
     * The same query as getSubscriptionLifes, with the cutoff taken from
     * getActualDateWithSubstract(1440) and a cap of ten rows.
     */
    @Override
    public void getSubscriptionLifesInCurrentDay(final SearchCallback callback) {
        getCurrentUser(new SearchFirstCallback() {
            @Override
            public void success(ParseObject object) {
                try {
                    Task<List<ParseObject>> notifications = ParseQuery.getQuery("Notifications")
                            .whereEqualTo("FromUser", object)
                            .whereEqualTo("Type", "aceptoT")
                            .whereGreaterThan("createdAt", DateUtils.getActualDateWithSubstract(1440))
                            .setLimit(10)
                            .orderByDescending("createdAt")
                            .selectKeys(Collections.singletonList("Type"))
                            .findInBackground();
                    notifications.waitForCompletion();

                    if (notifications.getResult() != null) {
                        callback.success(notifications.getResult());
                    } else if (notifications.getError() != null) {
                        Log.e(TAG, "getSubscriptionLifesInCurrentDay: " + notifications.getError().getMessage());
                        callback.error();
                    } else {
                        callback.error();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    callback.error();
                }
            }

            @Override
            public void error() {
                Log.e(TAG, "getSubscriptionLifesInCurrentDay: updateUser");
                callback.error();
            }
        });
    }

    /**
     * Returns unread notifications addressed to the user, limited to four types and ordered oldest
     * first. The ToUser filter uses the cached ParseUser.getCurrentUser(), not the fetched object.
     * Both refer to the same user, so the match is the same.
     */
    @Override
    public void getNotificationsHome(final SearchCallback callback) {
        getCurrentUser(new SearchFirstCallback() {
            @Override
            public void success(ParseObject object) {
                try {
                    // include on UserSubscription.Plan resolves both the subscription and its
                    // plan, which the nested key UserSubscription.Plan.objectId depends on.
                    Task<List<ParseObject>> notifications = ParseQuery.getQuery("Notifications")
                            .whereEqualTo("ToUser", ParseUser.getCurrentUser())
                            .whereEqualTo("Read", false)
                            .whereContainedIn("Type", Arrays.asList("review",
                                    "certification",
                                    "subscriptionEnd",
                                    "bidWinner"))
                            .orderByAscending("createdAt")
                            .selectKeys(Arrays.asList("Read",
                                    "Type",
                                    "Action",
                                    "Review" + "." + "Stars",
                                    "UserSubscription" + "." + "Plan" + "." + "objectId",
                                    "Jobs" + "." + "objectId"))
                            .include("Review")
                            .include("UserSubscription" + "." + "Plan")
                            .include("Jobs")
                            .findInBackground();
                    notifications.waitForCompletion();

                    if (notifications.getResult() != null) {
                        callback.success(notifications.getResult());
                    } else if (notifications.getError() != null) {
                        Log.e(TAG, "getNotificationsHome: " + notifications.getError().getMessage());
                        callback.error();
                    } else {
                        callback.error();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    callback.error();
                }
            }

            @Override
            public void error() {
                Log.e(TAG, "getNotificationsHome: updateUser");
                callback.error();
            }
        });
    }

    /**
     * Looks up a caducado notification from the current user to userId about jobId, newest first.
     * A missing row is not treated as a failure: the SDK's not-found message becomes
     * success(null), so callers test for null to learn that none exists.
     */
    @Override
    public void getNotificationCaducado(final String jobId, final String userId, final SearchFirstCallback callback) {
        getCurrentUser(new SearchFirstCallback() {
            @Override
            public void success(ParseObject object) {
                try {
                    Task<ParseObject> task = ParseQuery.getQuery("Notifications")
                            .whereEqualTo("FromUser", object)
                            .whereEqualTo("Jobs", ParseObject.createWithoutData("Jobs", jobId))
                            .whereEqualTo("ToUser", ParseObject.createWithoutData("_User", userId))
                            .whereEqualTo("Type", "caducado")
                            .orderByDescending("createdAt")
                            .selectKeys(Collections.singletonList("Type"))
                            .getFirstInBackground();
                    task.waitForCompletion();

                    if (task.getResult() != null) {
                        callback.success(task.getResult());
                    } else if (task.getError() != null) {
                        // The match is on the message text. Any other error, network failures
                        // included, goes to error without a log line.
                        if (task.getError().getMessage().equals("no results found for query")) {
                            callback.success(null);
                        } else {
                            callback.error();
                        }
                    } else {
                        callback.error();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    callback.error();
                }
            }

            @Override
            public void error() {
                Log.e(TAG, "getNotificationCaducado: getCurrentUser");
                callback.error();
            }
        });
    }

    /**
     * Marks a notification read and saves it in the background. There is no callback, so a failed
     * save is silent, and the local object holds Read true either way.
     */
    @Override
    public void setNotificationRead(ParseObject notification) {
        notification.put("Read", true);
        notification.saveInBackground();
    }

    /**
     * Creates a caducado notification from the current user to userId about jobId and saves it in
     * the background. Each call saves a new row; getNotificationCaducado is the lookup side.
     */
    @Override
    public void generateNotificationCaducado(final String jobId, final String userId) {
        getCurrentUser(new SearchFirstCallback() {
            @Override
            public void success(ParseObject object) {
                ParseObject notification = new ParseObject("Notifications");
                notification.put("FromUser", object);
                notification.put("Jobs", ParseObject.createWithoutData("Jobs", jobId));
                notification.put("ToUser", ParseObject.createWithoutData("_User", userId));
                notification.put("Type", "caducado");
                // Hidden and Read are set explicitly to false, so queries that filter on those
                // fields with equality see the row.
                notification.put("Hidden", false);
                notification.put("Read", false);
                notification.saveInBackground();
            }

            @Override
            public void error() {
                Log.e(TAG, "generateNotificationCaducado: getCurrentUser");
            }
        });
    }

    /**
     * Makes sure the user has a Jober row. It looks the row up by the Jober pointer and creates
     * one only on a not-found error. Nothing is reported back: fetch failures are logged and
     * interrupts only print a stack trace.
     */
    @Override
    public void generateJoberTable() {
        getCurrentUser(new SearchFirstCallback() {
            @Override
            public void success(ParseObject object) {
                try {
                    // getParseObjectByField has already waited, so this second wait returns
                    // immediately.
                    Task<ParseObject> table = getParseObjectByField("Jober", "Jober", object);
                    table.waitForCompletion();

                    // getFirst fails with an error when there is no match, and that leaves the
                    // result null, which is the case that triggers creation. A network failure
                    // also leaves the result null, so only the not-found code creates a row.
                    if (table.getResult() == null && table.getError() instanceof ParseException
                            && ((ParseException) table.getError()).getCode() == ParseException.OBJECT_NOT_FOUND) {
                        ParseObject parseObject = new ParseObject("Jober");
                        parseObject.put("Jober", object);
                        // The five review-star counters start at zero, so later code finds numeric
                        // values, not missing fields.
                        parseObject.put("Reviews1Stars", 0);
                        parseObject.put("Reviews2Stars", 0);
                        parseObject.put("Reviews3Stars", 0);
                        parseObject.put("Reviews4Stars", 0);
                        parseObject.put("Reviews5Stars", 0);
                        parseObject.saveInBackground();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error() {
                Log.e(TAG, "generateJoberTable: getCurrentUser");
            }
        });
    }

    public void sendCampaignClick(String type, String name, final RegularCallback callback) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("from", "Android");
            params.put("userId", type);
            params.put("campainId", name);

            Task<Object> response = callParseFunction("setCampainClick", params);
            response.waitForCompletion();

            if (response.getResult() != null) {
                callback.success();
            } else if (response.getError() != null) {
                Log.e(TAG, "setCampainClick: " + response.getError().getMessage());
                callback.error();
            } else {
                callback.error();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            callback.error();
        }
    }

    /**
     * Sends a push to every installation linked to userId. The alert is the current user's Name
     * followed by the action text; for example, Name "X" and action "applied" gives "X applied".
     * The title, badge increment and default sound are fixed. Sending starts in the background and
     * nothing is reported back.
     */
    @Override
    public void sendPush(String userId, String action) {
        getCurrentUser(new SearchFirstCallback() {
            @Override
            public void success(ParseObject object) {
                JSONObject jsonTitle = new JSONObject();
                try {
                    String messageBody = String.format("%s %s", object.getString("Name"), action);
                    jsonTitle.put("alert", messageBody);
                    jsonTitle.put("title", "Jobin Pro");
                    jsonTitle.put("badge", "Increment");
                    jsonTitle.put("sound", "default");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Targeting uses the installation's user pointer, so a user whose installations do
                // not carry that pointer receives nothing, and no error is raised here.
                ParseQuery<ParseInstallation> pushQuery = ParseInstallation.getQuery();
                pushQuery.whereEqualTo("user", ParseObject.createWithoutData("_User", userId));

                // Send push notification to query
                final ParsePush push = new ParsePush();
                push.setQuery(pushQuery); // Set our Installation query
                push.setData(jsonTitle);
                push.sendInBackground();
            }

            @Override
            public void error() {
                Log.e(TAG, "sendPush: getCurrentUser");
            }
        });
    }

    /**
     * Reports a job through the HTTPS cloud function reportJob. Error handling matches buyLeadJob,
     * except that a null response is answered with a fixed message written inline instead of the
     * error2 string.
     */
    @Override
    public void reportJob(String jobId, final AsyncCallback callback) {
        String errorGeneric = Parse.getApplicationContext().getString(R.string.error2);

        try {
            JSONObject params = new JSONObject();
            params.put("jobId", jobId);

            CloudResponse cloudResponse = callAsyncFunction("reportJob", params).get();

            if (cloudResponse != null) {
                if (cloudResponse.getType().equals("SUCCESS")) {
                    callback.success(cloudResponse.getResult());
                } else {
                    JSONObject jsonResult = new JSONObject(cloudResponse.getResult());
                    JSONObject jsonError = new JSONObject(jsonResult.getString("error"));
                    Log.e(TAG, "reportJob: jsonError: " + jsonError.toString());
                    if (jsonError.getString("message") != null) {
                        callback.error(jsonError.getString("message"));
                    } else {
                        callback.error(errorGeneric);
                    }
                }
            } else {
                Log.e(TAG, "reportJob: RESULT NULL");
                callback.error("Lo siento, ha habido un error. Prueba de nuevo más tarde.");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback.error(errorGeneric);
        } catch (InterruptedException e) {
            e.printStackTrace();
            callback.error(errorGeneric);
        } catch (ExecutionException e) {
            e.printStackTrace();
            callback.error(errorGeneric);
        }
    }

    /**
     * Leaves a job through the HTTPS cloud function unsuscribeJober. The parameter key here is
     * idJob, not the jobId used by the other calls.
     */
    @Override
    public void deleteJob(String jobId, final AsyncCallback callback) {
        String errorGeneric = Parse.getApplicationContext().getString(R.string.error2);

        try {
            JSONObject params = new JSONObject();
            params.put("idJob", jobId);

            CloudResponse cloudResponse = callAsyncFunction("unsuscribeJober", params).get();

            if (cloudResponse != null) {
                if (cloudResponse.getType().equals("SUCCESS")) {
                    callback.success(cloudResponse.getResult());
                } else {
                    JSONObject jsonResult = new JSONObject(cloudResponse.getResult());
                    JSONObject jsonError = new JSONObject(jsonResult.getString("error"));
                    Log.e(TAG, "deleteJob: jsonError: " + jsonError.toString());
                    if (jsonError.getString("message") != null) {
                        callback.error(jsonError.getString("message"));
                    } else {
                        callback.error(errorGeneric);
                    }
                }
            } else {
                Log.e(TAG, "deleteJob: RESULT NULL");
                callback.error(errorGeneric);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback.error(errorGeneric);
        } catch (InterruptedException e) {
            e.printStackTrace();
            callback.error(errorGeneric);
        } catch (ExecutionException e) {
            e.printStackTrace();
            callback.error(errorGeneric);
        }
    }

    /**
     * Sets the JobPhotos field of one FixedInfo row to the given list of files and saves it
     * synchronously. The row is found by its own objectId, not by job as in getFixedInfo.
     */
    @Override
    public void saveFixedImages(final String fixedInfoId, List<ParseFile> images,
                                final RegularCallback callback) {
        try {
            Task<ParseObject> fixedInfo = getParseObjectByField("FixedInfo", "objectId", fixedInfoId);
            fixedInfo.waitForCompletion();

            if (fixedInfo.getResult() != null) {
                // saveObject has already waited for the save, so its error is final when checked
                // here.
                Task<Void> save = saveObject(fixedInfo.getResult(), "JobPhotos", images);
                if (save.getError() != null) {
                    Log.e(TAG, "saveFixedImages: " + save.getError().getMessage());
                    callback.error();
                } else {
                    callback.success();
                }
            } else if (fixedInfo.getError() != null) {
                Log.e(TAG, "saveFixedImages: " + fixedInfo.getError().getMessage());
                callback.error();
            } else {
                callback.error();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            callback.error();
        }
    }

    /**
     * Uploads the signature file first and waits for it, so the file is stored before being
     * passed, together with the FixedInfo id, to saveSignatureForFixedJob. The callback follows
     * the cloud call's outcome.
     */
    @Override
    public void saveFixedSignature(String fixedInfoId, ParseFile signature, RegularCallback callback) {
        try {
            Task<Void> sign = saveParseFile(signature);
            sign.waitForCompletion();

            HashMap<String, Object> params = new HashMap<>();
            params.put("fixedId", fixedInfoId);
            params.put("signature", signature);

            Task<Object> response = callParseFunction("saveSignatureForFixedJob", params);
            response.waitForCompletion();

            if (response.getResult() != null) {
                callback.success();
            } else if (response.getError() != null) {
                Log.e(TAG, "saveSignatureForFixedJob: " + response.getError().getMessage());
                callback.error();
            } else {
                callback.error();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            callback.error();
        }
    }

    /**
     * CLOUD REQUESTS
     */
    private Task<Object> callParseFunction(String function, HashMap<String, Object> params) throws InterruptedException {
        // Starts a ParseCloud function with the given parameter map and blocks until it ends. The
        // task returned is complete, so callers' own waitForCompletion calls return at once and
        // getResult or getError can be read directly.
        Task<Object> taskFunction = ParseCloud.callFunctionInBackground(function, params);
        taskFunction.waitForCompletion();

        return taskFunction;
    }

    private AsyncTask<Void, Void, CloudResponse> callAsyncFunction(String function, JSONObject params) throws JSONException {
        // Wraps the call in ParseHttpsCloud, which is run as an AsyncTask, and starts it. The
        // caller gets the running task and must call get() to wait for the CloudResponse.
        ParseHttpsCloud cloud = new ParseHttpsCloud(function, params);
        return cloud.execute();
    }

    /**
     * OPERATIONS WITH DATABASE
     */
    private Task<ParseObject> getParseObjectByField(String table, String field, Object value) throws InterruptedException {
        // Runs a getFirst equality query and waits. getFirst reports an error rather than a null
        // result when nothing matches, and generateJoberTable relies on the OBJECT_NOT_FOUND code
        // that error carries.
        Task<ParseObject> parseObject = ParseQuery.getQuery(table)
                .whereEqualTo(field, value)
                .getFirstInBackground();
        parseObject.waitForCompletion();

        return parseObject;
    }

    private Task<ParseObject> getParseObjectByFieldInclude(String table, String field, String value,
                                                           List<String> includes) throws InterruptedException {
        // The query is a raw ParseQuery. Each name in includes is added in list order, and a null
        // or empty list adds no includes.
        ParseQuery query = ParseQuery.getQuery(table)
                .whereEqualTo(field, value);

        if (includes != null && includes.size() > 0) {
            for (int i = 0; i < includes.size(); i++) {
                query.include(includes.get(i));
            }
        }

        Task<ParseObject> parseObject = query.getFirstInBackground();
        parseObject.waitForCompletion();

        return parseObject;
    }

    private Task<List<ParseObject>> getParseObjectListContainedIn(String table, String field,
                                                                  ArrayList<String> values, String include) throws InterruptedException {
        // Matches rows whose field equals any of the given values and resolves one pointer field
        // named by include.
        Task<List<ParseObject>> parseObjectList = ParseQuery.getQuery(table)
                .whereContainedIn(field, values)
                .include(include)
                .findInBackground();
        parseObjectList.waitForCompletion();

        return parseObjectList;
    }

    private Task<List<ParseObject>> getParseObjectListStartWith(String table, String field,
                                                                String value, String include) throws InterruptedException {
        // whereMatches treats value as a regular expression, not a literal prefix. For example,
        // "^ab" matches values starting with ab, while "ab" matches ab anywhere. Rows must also
        // have Active and Jober both equal to true.
        Task<List<ParseObject>> parseObjectList = ParseQuery.getQuery(table)
                .whereMatches(field, value)
                .whereEqualTo("Active", true)
                .whereEqualTo("Jober", true)
                .include(include)
                .findInBackground();
        parseObjectList.waitForCompletion();

        return parseObjectList;
    }

    /**
     * Sets one field and saves synchronously. The returned task is complete, so getError tells the
     * caller whether the save failed.
     */
    private Task<Void> saveObject(ParseObject parseObject, String field, Object value) throws InterruptedException {
        parseObject.put(field, value);
        Task<Void> save = parseObject.saveInBackground();
        save.waitForCompletion();
        return save;
    }


    /**
     * PARSEFILE REQUESTS
     */
    private Task<Void> saveParseFile(ParseFile parseFile) throws InterruptedException {
        // Uploads the file and waits. Once this succeeds, the file has been stored and can be
        // referenced from rows or passed to cloud functions.
        Task<Void> file = parseFile.saveInBackground();
        file.waitForCompletion();

        return file;
    }


    /**
     * PARSECONFIG REQUESTS
     */
    private ParseConfig getConfig() throws InterruptedException {
        // Fetches the current config from the server and blocks. A faulted task gives a null
        // result, which serverInMaintenance reads as false, serverMinVersion as the 76 fallback,
        // and needUpdateTerms as error.
        Task<ParseConfig> config = ParseConfig.getInBackground();
        config.waitForCompletion();

        return config.getResult();
    }
}
