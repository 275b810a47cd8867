/*
 * Declares the data operations behind the app's screens as one interface, so callers depend on
 * these signatures and not on how the results are fetched. Nearly every method returns void and
 * reports through one of the nested callback types, chosen by the shape of the answer: a list, a
 * single object, a count, a yes/no, a plain done, a login outcome or a loosely typed result. Only
 * getCurrentUserWithoutFetch, getEnvironment, serverInMaintenance and serverMinVersion return a
 * value directly. The void methods that take no callback give the caller no way to learn whether
 * they succeeded.
 */
package es.jalberen.jobinpro.data;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.util.List;

public interface SashidoData {

    void getNotificationCaducado(String caducadoId, String jobId, SearchFirstCallback callback);
    void generateNotificationCaducado(String identifier, String jobId);

    void getSubscriptionLifes(SearchCallback callback);
    void getSubscriptionLifesInCurrentDay(SearchCallback callback);

    void generateJoberTable();
    void getJoberTable(SearchFirstCallback callback);

    void getSaldoHome(SearchFirstCallback callback);
    void getNotificationsHome(SearchCallback callback);
    void getNMessagesHome(CountCallback callback);

    void setNotificationRead(ParseObject object);

    void getCurrentUser(SearchFirstCallback callback);
    ParseObject getCurrentUserWithoutFetch();

    void getDeletedJobs(SearchCallback callback);
    void getEnrolledJobs(SearchCallback callback);
    void getOpenJobs(SearchCallback callback);
    void getJobOpen(String jobId, SearchFirstCallback callback);

    void getJobEnrolled(String jobId, SearchFirstCallback callback);
    void getJobersEnrolledInJob(String jobId, SearchCallback callback);
    void sendPush(String recipient, String message);

    void getNLeadsJob(String jobId, CountCallback callback);
    void buyLeadJob(String jobId, AsyncCallback callback);
    void buyBidJob(String jobId, int quantity, int bid, AsyncCallback callback);

    void reportJob(String jobId, AsyncCallback callback);
    void deleteJob(String jobId, AsyncCallback callback);

    void logIn(String username, String password, LogInCallback callback);
    void logOut(RegularCallback callback);

    void needUpdateTerms(ConditionCallback callback);
    void isActiveUser(ConditionCallback callback);

    String getEnvironment();
    boolean serverInMaintenance();
    boolean serverMinVersion();

    void updateUser();

    void getFixedInfo(String jobId, SearchFirstCallback callback);
    void saveFixedImages(String jobId, List<ParseFile> photos, RegularCallback listener);
    void saveFixedSignature(String jobId, ParseFile signature, RegularCallback listener);

    void getTransportation(String transportationId, SearchFirstCallback callback);

    interface SearchCallback{
        void success(List<ParseObject> objects);
        void error();
    }

    interface CountCallback{
        void success(int number);
        void error();
    }

    interface SearchFirstCallback{
        void success(ParseObject object);
        void error();
    }

    interface RegularCallback {
        void success();
        void error();
    }

    /**
     * error is a third outcome apart from resultFalse, so a failed check is reported separately
     * from a negative answer.
     */
    interface ConditionCallback {
        void resultTrue();
        void resultFalse();
        void error();
    }

    /**
     * There are five separate outcomes. Only error carries the exception, and duplicatedResults
     * hands back every matching object instead of one.
     */
    interface LogInCallback {
        void success(ParseObject object);
        void noResults();
        void duplicatedResults(List<ParseObject> objects);
        void blocked(ParseObject object);
        void error(ParseException e);
    }

    interface AsyncCallback {
        /**
         * The result is typed Object, so the receiver must know which type each method delivers.
         */
        void success(Object object);
        void error(String errorText);
    }
}
