/*
 * Gathers fixed String constants under section comments so the rest of the app can refer to these
 * exact texts by name rather than repeating literals. The class has no methods or state. Every
 * member is a compile-time constant, which Java inlines into each class that uses it, so after
 * changing a value every user of it must be recompiled. Values are matched as written, case
 * included: several pairs below differ only in capitalisation and are not interchangeable.
 */
package es.jalberen.jobinpro.data;

public class DataIndex {

    //MAIN
    public static final String NJOBER = "nJober";
    public static final String NJOBS = "nJobs";
    public static final String MIN_VERSION_JOBIN_PRO = "minVersionProAndroid";
    public static final String SERVER_IN_MAINTENANCE = "serverInMaintenance";
    public static final String NO_PHONE = "noPhone";
    public static final String NOTIFICATIONS = "Notifications";
    public static final String SALDO = "Saldo";
    public static final String N_LEADS = "nLeads";
    public static final String CHAT_MESSAGE = "ChatMessage";
    public static final String BID = "Bid";
    /**
     * Starts lower-case, unlike most texts in this section, and the exact case has to be kept
     * wherever it is compared.
     */
    public static final String OBJECT_ID = "objectId";
    /**
     * The text "user" differs from USER ("User") and USER_TABLE ("_User") only in case or a
     * leading underscore, so these are three separate keys.
     */
    public static final String USER_INSTALLATIONS = "user";
    public static final String NAME = "Name";
    public static final String EMAIL = "email";
    public static final String USER = "User";
    public static final String PHONE = "Phone";
    public static final String BUSINESS = "Business";
    public static final String STORE = "Store";
    public static final String LEVEL = "Level";
    /**
     * LEVEL_GOLD and LEVEL_SILVER are lower-case texts, while LEVEL itself is capitalised.
     */
    public static final String LEVEL_GOLD = "gold";
    public static final String LEVEL_SILVER = "silver";
    public static final String ACTIVE = "Active";
    public static final String AVAILABLE = "Available";
    public static final String UPDATED = "Updated";

    //Payment
    public static final String PLAN = "Plan";
    public static final String CARD_ID = "CardId";
    public static final String PAYMENTS = "Payments";
    public static final String LAST_4 = "Last4";
    /**
     * The leading underscore is part of the text, so "_User" never equals USER.
     */
    public static final String USER_TABLE = "_User";
    public static final String USER_SUBSCRIPTION = "UserSubscription";
    public static final String PAY_CARD = "PayCard";
    public static final String RECEIPT = "Receipt";

    //Jober
    public static final String JOBER = "Jober";
    public static final String REVIEW = "Review";
    public static final String TEXT = "Text";
    public static final String FROM_USER = "FromUser";
    public static final String TO_USER = "ToUser";
    public static final String USERNAME = "username";
    public static final String PRICE = "Price";
    public static final String ICON = "Icon";
    public static final String RESPONSE = "Response";
    public static final String STORE_REVIEW = "storeReview";
    public static final String TASKS = "Tasks";
    public static final String EXPERIENCE_YEARS = "ExperienceYears";
    public static final String EMPLOYEES_NUMBER = "EmployeesNumber";
    public static final String VERIFIED = "Verified";
    public static final String DELIVERY_JOBERS = "DeliveryJobers";
    public static final String REVIEWS = "Reviews";
    /**
     * There is one constant for each digit from 1 to 5 and none for 0.
     */
    public static final String REVIEW_1_STAR = "Reviews1Stars";
    public static final String REVIEW_2_STAR = "Reviews2Stars";
    public static final String REVIEW_3_STAR = "Reviews3Stars";
    public static final String REVIEW_4_STAR = "Reviews4Stars";
    public static final String REVIEW_5_STAR = "Reviews5Stars";
    public static final String STARS = "Stars";


    //JOBS
    public static final String JOBS = "Jobs";
    public static final String JOB = "Job";
    public static final String PRIORITY = "Priority";
    /**
     * TYPE is "Type" and JOB_TYPE is "JobType", so one cannot be used in place of the other.
     */
    public static final String TYPE = "Type";
    public static final String ID = "ID";
    /**
     * VERTICAL ("Vertical") differs from VERTICALS, whose text is "Verticales", not the plural
     * formed by adding s.
     */
    public static final String VERTICAL = "Vertical";
    public static final String SUB_VERTICAL = "Subvertical";
    public static final String TITLE = "Title";
    public static final String SUB_TITLE = "Subtitle";
    public static final String DESCRIPTION = "Description";
    public static final String CONTACT_MODE = "contactMode";
    public static final String CONTACT_MODE_PHONE = "phone";
    public static final String CONTACT_MODE_CHAT = "chat";
    public static final String CREATED_AT = "createdAt";
    public static final String IMAGES = "Images";
    public static final String IMAGE = "Image";
    public static final String THUMBNAIL = "Thumbnail";
    /**
     * A lower-case value, unlike the capitalised PRIORITY key above.
     */
    public static final String PRIORITY_URGENT = "urgent";
    public static final String JOB_TYPE_FIXED = "fixed";
    public static final String JOB_TYPE_LEAD = "lead";
    public static final String JOB_TYPE_BID = "bid";
    public static final String JOB_TYPE = "JobType";
    public static final String JOB_TYPE_TRANSPORT = "transport";
    public static final String JOB_PHOTOS = "JobPhotos";
    public static final String STATE = "State";
    /**
     * Unlike the other STATE_ values, this text is not the constant's name in lower case, so it
     * can't be worked out from the name.
     */
    public static final String STATE_OPEN = "abierto";
    public static final String STATE_PENDING = "pending";
    public static final String STATE_REJECTED = "rejected";
    public static final String STATE_FULL = "full";
    /**
     * Same text as TYPE_BID_WINNER, so comparing a string cannot tell which of the two constants
     * it came from.
     */
    public static final String STATE_BID_WINNER = "bidWinner";
    public static final String LOCATION = "Location";
    public static final String ACTION = "Action";
    public static final String POINTS = "Points";
    public static final String DEFAULT = "Default";
    public static final String TRANSFERED = "Transfered";
    public static final String SIGNATURE = "Signature";
    public static final String CREATED_BY = "CreatedBy";
    public static final String APPOINTMENT = "Appointment";

    /**
     * These four texts are all lower case. TEXT_MESSAGE ("text") and READ ("read") differ from
     * TEXT ("Text") and READ_NOTIFICATION ("Read") only by the first letter.
     */
    public static final String RECIPIENT = "recipient";
    public static final String SENDER = "sender";
    public static final String TEXT_MESSAGE = "text";
    public static final String READ = "read";

    //Bid job
    public static final String TOTALSLOTS = "TotalSlots";
    public static final String DATE = "Date";
    public static final String BID_TIME = "BidTime";
    public static final String READ_NOTIFICATION = "Read";
    public static final String TERMS = "Terms";

    //Fixed job
    public static final String VERTICALS = "Verticales";
    public static final String FIXED_INFO = "FixedInfo";
    public static final String POSTAL_CODE = "PostalCode";
    public static final String JOBER_PRICE = "JoberPrice";
    public static final String DISPLACEMENT_PRICE = "DisplacementPrice";
    public static final String DELIVERY_DATE = "DeliveryDate";
    public static final String ADDRESS = "Address";
    public static final String INCLUDES = "Includes";
    public static final String DOESNT_INCLUDE = "DoesntInclude";
    public static final String URL = "Url";
    public static final String REQUIREMENTS = "Requirements";

    public static final String HIDDEN = "Hidden";

    //Lead job
    public static final String PRICE_MAX = "PriceMax";

    //Bid and Lead Job
    public static final String TRANSPORTATION = "Transportation";

    //TYPE
    public static final String TYPE_REGALO = "regalo";
    public static final String TYPE_ACEPTO = "aceptoT";
    public static final String TYPE_OFERTA = "oferta";
    public static final String TYPE_FALSO = "falso";
    /**
     * Carries the JOB_TYPE_ prefix but is grouped under //TYPE, and its lower-case text follows
     * the other TYPE_ values.
     */
    public static final String JOB_TYPE_CADUCADO = "caducado";
    public static final String TYPE_SUBSCRIPTION = "subscription";
    public static final String TYPE_PACK = "pack";
    public static final String TYPE_CERTIFICATION = "certification";
    public static final String TYPE_REVIEW = "review";
    //Jober for pro
    public static final String TYPE_BID_WINNER = "bidWinner";
    public static final String TYPE_BID_LOSER = "bidLoser";
    public static final String TYPE_SUBSCRIPTION_END = "subscriptionEnd";

    /**
     * Separate from DEFAULT; "DefaultTitle" only starts with the same text.
     */
    public static final String DEFAULT_TITLE = "DefaultTitle";

    public static final String LOGO = "Logo";
}
