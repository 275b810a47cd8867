/*
 * Holds the shared static constants that screens exchange. These include keys for passing extra
 * data, values that say which screen or case started a flow, permission and request codes, result
 * codes, card brand names and font file paths. The string keys only work if sender and receiver
 * use the same constant, so values must stay unique within their group. The numeric codes are
 * grouped by feature so that an incoming result can be matched to the request that caused it.
 */
package es.jalberen.jobinpro.resources;

public class Constants {

    /**
     * Clases
     */
    public final static String CALL_CASE_CHAT = "Lista de chats";
    public final static String CALL_CASE_ACEPTADOS = "Aceptados";
    public final static String CALL_CASE_DETALLES = "Detalles";

    /**
     * Data
     */
    public static final String DATA_CALL_CASE = "CALL_CASE";
    public static final String DATA_STRIPE_CONNECT_ID = "STRIPE_CONNECT_ID";
    public static final String DATA_HIDE_CASES = "HIDE_CASES";
    public static final String DATA_ADAPTER_POSITION = "ADAPTER_POSITION";
    public static final String DATA_JOB_VERTICAL = "DATA_JOB_VERTICAL";
    public static final String DATA_ADD_VERTICAL = "ADD_VERTICAL";
    public static final String DATA_TYPE = "TYPE";
    public static final String DATA_TYPE_ME = "TYPE_ME";
    public static final String DATA_TYPE_JOBER = "TYPE_JOBER";
    public static final String DATA_TYPE_EMPTY = "TYPE_EMPTY";
    public static final String DATA_RESULT = "RESULT";
    public static final String DATA_EMPTY_PHOTO = "EMPTY_PHOTO";
    public static final String DATA_ADD_CARD = "ADD_CARD";
    public static final String DATA_ADD_PHOTO = "ADD_PHOTO";
    public static final String DATA_JOB_LEADS = "JOB_LEADS";
    public static final String DATA_BID_PRICE = "BID_PRICE";
    public static final String DATA_BID_AVAILABILITY = "BID_AVAILABILITY";
    public static final String DATA_JOB_ID = "JOB_ID";
    public static final String DATA_LAST_MESSAGE = "LAST_MESSAGE";
    public static final String DATA_TIME_MESSAGE = "TIME_MESSAGE";
    public static final String DATA_DATE_MESSAGE = "DATE_MESSAGE";
    public static final String DATA_NAME_PHOTO_CHANGED = "NAME_PHOTO_CHANGED";
    public static final String DATA_USER_NAME = "USER_NAME";
    public static final String DATA_USER_ID = "USER_ID";
    public static final String DATA_USER_PHONE = "USER_PHONE";
    public static final String DATA_LOCATION_CHANGED = "LOCATION_CHANGED";
    public static final String DATA_JOBER_ID = "JOBER_ID";
    public static final String DATA_URL = "URL";
    public static final String DATA_NO_URL = "NO_URL";
    public static final String DATA_LAST4 = "LAST4";
    public static final String DATA_REVIEW_ID = "REVIEW_ID";
    public static final String DATA_SUBSCRIPTION = "SUBSCRIPTION";
    public static final String DATA_PACK = "PACK";

    /**
     * From
     */
    public static final String FROM = "FROM";
    public static final String FROM_SETTINGS = "FROM_SETTINGS";
    public static final String FROM_CHAT_MAIN = "FROM_CHAT_MAIN";
    public static final String FROM_CHAT_CONVERSATION = "FROM_CHAT_CONVERSATION";
    public static final String FROM_REGISTER = "FROM_REGISTER";
    public static final String FROM_BID_WINNER = "FROM_BID_WINNER";
    public static final String FROM_SUSCRIPTION = "FROM_SUSCRIPTION";
    public static final String FROM_PACKAGE_CHOOSEN = "FROM_PACKAGE_CHOOSEN";
    public static final String FROM_DELETED = "FROM_DELETED";
    public static final String FROM_BUDGET = "FROM_BUDGET";

    /**
     * Permission
     */
    public final static int PERMISSIONS_LOCATION = 100;
    public final static int PERMISSIONS_CAMERA = 101;

    /**
     * Codigos de Petición
     */
    public static final int REQUEST_IMAGES = 200;
    public static final int REQUEST_CAMERA = 201;
    public static final int REQUEST_GALLERY = 202;

    public static final int REQUEST_PROFILE_COMPLETE = 500;
    public static final int REQUEST_PROFILE_COMPLETE_PHOTO = 501;
    public static final int REQUEST_PROFILE_COMPLETE_OTHER = 502;

    public final static int REQUEST_PROFILE_MODIFY = 400;
    public final static int REQUEST_PROFILE_MODIFY_LOCATION = 401;
    public final static int REQUEST_PROFILE_MODIFY_PERSONAL = 402;
    public final static int REQUEST_PROFILE_MODIFY_DESCRIPTION = 403;
    public final static int REQUEST_PROFILE_MODIFY_VERTICALS = 404;
    public final static int REQUEST_PROFILE_MODIFY_JOBS = 405;
    public final static int REQUEST_PROFILE_MODIFY_BUSINESS = 406;

    public static final int REQUEST_JOB_DETAIL = 700;
    public final static int REQUEST_JOB_OPTIONS = 701;

    public final static int REQUEST_BUY = 300;
    public static final int REQUEST_BUY_PACK = 301;
    public static final int REQUEST_BUY_SUBSCRIPTION = 302;

    public final static int REQUEST_BID = 600;

    public static final int REQUEST_CHAT = 800;

    public final static int REQUEST_CERTIFICATION = 900;

    /**
     * These extend the 900 block of REQUEST_CERTIFICATION, with 910 for one branch and 920 to 923
     * for another.
     */
    public final static int REQUEST_ENTERPRISE_1 = 910;
    public final static int REQUEST_SELF_1 = 920;
    public final static int REQUEST_SELF_2 = 921;
    public final static int REQUEST_SS = 922;
    public final static int REQUEST_TRIBU = 923;

    /**
     * Wallet (1200) is listed before the 1100 block but still does not clash with any other
     * request code.
     */
    public final static int REQUEST_WALLET = 1200;
    public final static int REQUEST_STRIPE = 1100;
    public final static int REQUEST_STRIPE_2 = 1101;
    public final static int REQUEST_STRIPE_3 = 1102;

    public static final int REQUEST_BANK = 1300;
    public static final int REQUEST_AUTOCOMPLETE = 1500;
    public static final int REQUEST_LEVEL = 1400;

    public final static int REQUEST_REVIEW = 1600;
    public static final int REQUEST_TERMS = 1700;
    public static final int REQUEST_VIDEO = 1800;
    public static final int REQUEST_LOGIN = 1900;

    public static final int REQUEST_JOB_FIXED = 2000;

    /**
     * Card codes use the 1000 block, just below the 1100 block.
     */
    public static final int REQUEST_ADD_CARD = 1000;
    public static final int REQUEST_ACTION_CARD = 1001;

    /**
     * The result codes 10 to 12 are also used by REQUEST_IMAGE_* below. A bare number therefore
     * does not show which group it belongs to; it must be read as either a request code or a
     * result code.
     */
    public final static int RESULT_REPORT = 10;
    public final static int RESULT_REVIEW = 11;
    public final static int RESULT_DELETE = 12;

    public final static int REQUEST_IMAGE_GALLERY = 10;
    public final static int REQUEST_IMAGE_PHOTO = 11;
    public final static int REQUEST_IMAGE_BUDGET = 12;

    /**
     * Lower-case brand names; string comparison against them is case-sensitive.
     */
    public static final String MASTERCARD = "mastercard";
    public static final String VISA = "visa";
    public final static String NO_PRICE = "no_price";

    public final static String GENERIC = "GENERIC";

    /**
     * Fuentes
     */
    public static final String OPEN_SANS_REGULAR = "Hurme/Hurme-Regular.otf";
    public static final String OPEN_SANS_BOLD = "Hurme/Hurme-Bold.otf";
    public static final String OPEN_SANS_SEMI_BOLD = "Hurme/Hurme-Regular.otf";
}
