/*
 * Display model for a service vertical, holding its name, icon URL and whether the user has it
 * among their tasks. Two factories build it, and each one fixes that flag.
 */
package es.jalberen.jobinpro.mvp.model;

import com.parse.ParseObject;

public class VerticalObject {

    private String nameVertical;
    private String iconVertical;
    private boolean isInTasks;

    private VerticalObject(String nameVertical, String iconVertical, boolean isInTasks){
        this.nameVertical = nameVertical;
        this.iconVertical = iconVertical;
        this.isInTasks = isInTasks;

    }

    /**
     * Marks the vertical as in tasks; Icon is read without a null check, so the row must have one.
     */
    public static VerticalObject getVerticalInInstance(ParseObject verticalObject){
        return new VerticalObject(
                verticalObject.getString("Type"),
                verticalObject.getParseFile("Icon").getUrl(),
                true

        );
    }

    /**
     * Marks the vertical as not in tasks. When Icon or Type is missing it returns a fixed name and
     * icon instead of dereferencing a null file.
     */
    public static VerticalObject getVerticalOffInstance(ParseObject verticalObject){

        return verticalObject.getParseFile("Icon") != null && verticalObject.getString("Type") != null
                ?  new VerticalObject(
                verticalObject.getString("Type"),
                verticalObject.getParseFile("Icon").getUrl(),
                false

        )
                : new VerticalObject(
                "Construcci\u00f3n",
                "https://files.example/construccion.png",
                false

        ) ;
    }

    public String getNameVertical() {
        return nameVertical;
    }

    public void setNameVertical(String nameVertical) {
        this.nameVertical = nameVertical;
    }

    public String getIconVertical() {
        return iconVertical;
    }

    public void setIconVertical(String iconVertical) {
        this.iconVertical = iconVertical;
    }

    public boolean isInTasks() {
        return isInTasks;
    }

    public void setInTasks(boolean inTasks) {
        isInTasks = inTasks;
    }
}
