/*
 * Represents one slot in a row of jober pictures, tagged as a joined jober, the current user or an
 * empty place. Instances come only from the static factories, because the constructor is private.
 */
package es.jalberen.jobinpro.mvp.model;

import com.parse.ParseObject;

import java.util.Objects;

/**
 * This class is used to provide the jober picture with its URL, its Id and the jobType
 * The URL points to the image
 */
public class JoberInObject {
    private String id;
    private String url;
    private int level;
    private String type;

    /**
     * The type decides how a slot is drawn; TYPE_ME and TYPE_EMPTY slots carry no URL.
     */
    public static final String TYPE_JOBER = "TYPE_JOBER";
    public static final String TYPE_ME = "TYPE_ME";
    public static final String TYPE_EMPTY = "TYPE_EMPTY";


    private JoberInObject(String id, String url, int level, String type) {
        this.id = id;
        this.url = url;
        this.level = level;
        this.type = type;
    }

    /**
     * A missing Thumbnail gives the "NO_URL" marker and a missing Level defaults to 1;
     * requireNonNull throws if the key exists but holds no file.
     */
    public static JoberInObject getJoberIn(ParseObject joberInObject) {
        return new JoberInObject(joberInObject.getObjectId(),
                joberInObject.has("Thumbnail")
                        ? Objects.requireNonNull(joberInObject.getParseFile("Thumbnail")).getUrl()
                        : "NO_URL",
                joberInObject.has("Level") ? joberInObject.getInt("Level") : 1,
                TYPE_JOBER);
    }

    public static JoberInObject getJoberInMe(String id) {
        return new JoberInObject(id, null, 0, TYPE_ME);
    }

    public static JoberInObject getJoberInEmpty() {
        return new JoberInObject(null, null, 0, TYPE_EMPTY);
    }

    /**
     * Same type and "NO_URL" marker as a joined jober without a thumbnail; only its null id tells
     * the two apart.
     */
    public static JoberInObject getJoberInOpen() {
        return new JoberInObject(null, "NO_URL", 0, TYPE_JOBER);
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
