/*
 * Flattens a service's Includes and DoesntInclude string lists into one list of lines, each
 * flagged as included or not, for display.
 */
package es.jalberen.jobinpro.mvp.model;

import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

public class VerticalIncludeObject {
    private boolean isIncluded;
    private String text;

    private VerticalIncludeObject(boolean isIncluded, String text) {
        this.isIncluded = isIncluded;
        this.text = text;
    }

    /**
     * Included items come first, then excluded ones, each in stored order; a row with neither key
     * gives an empty list, not null.
     */
    public static List<VerticalIncludeObject> getVerticalInclude(ParseObject object) {
        List<VerticalIncludeObject> objectList = new ArrayList<>();

        if (object.has("Includes")) {
            for (String text : object.<String>getList("Includes")) {
                objectList.add(new VerticalIncludeObject(true, text));

            }
        }

        if (object.has("DoesntInclude")) {
            for (String text : object.<String>getList("DoesntInclude")) {
                objectList.add(new VerticalIncludeObject(false, text));

            }
        }

        return objectList;
    }

    public boolean isIncluded() {
        return isIncluded;
    }

    public String getText() {
        return text;
    }
}
