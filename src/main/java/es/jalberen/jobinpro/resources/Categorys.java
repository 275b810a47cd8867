/*
 * Runs blocking lookups on the Parse "Verticales" class, whose records form a category tree linked
 * through the "Father" pointer. Each method builds a ParseQuery, starts it in the background and
 * then waits on the returned Task on the calling thread, so all three hold their caller until the
 * server answers. hasCategory and searchVerticalCategory look one level down from a parent id,
 * counting or listing its active children. searchSubCategorysFromJob walks upward from a node
 * towards the root and returns that chain root-first.
 */
package es.jalberen.jobinpro.resources;

import android.util.Log;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import bolts.Task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Categorys {

    private final static String TAG = "Categorys";

    // !!!!!!  CONSULTAS DE BBDD NO PONER EN HILO DE UI !!!!!

    /**
     * <p>
     * Método para verificar si la categoría contiene subcategorías
     * </p>
     *
     * @param id
     * @return boolean
     */
    public static boolean hasCategory(String id) {
        // Stays false if the wait is interrupted, so an interruption reads the same as "no
        // subcategories".
        boolean has = false;
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Verticales");
        query.whereEqualTo("Father", ParseObject.createWithoutData("Verticales", id));
        query.whereEqualTo("Active", true);
        Task<Integer> task = query.countInBackground();

        try {
            task.waitForCompletion();
            // The result is read only after waitForCompletion returns; a count of 0 keeps the
            // false default.
            Integer count = task.getResult();
            if (count != null && count > 0) has = true;
        } catch (InterruptedException e) {
            Log.e(TAG, "hasCategory: " + e.getMessage());
        }
        return has;
    }

    /**
     * <p> Método para recoger todas las categorias </p>
     *
     * @param id String
     * @return ArrayList
     */
    public static ArrayList<ParseObject> searchVerticalCategory(String id) {
        ArrayList<ParseObject> parseObjects = new ArrayList<>();
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Verticales");
        query.whereEqualTo("Father", ParseObject.createWithoutData("Verticales", id));
        query.whereEqualTo("Active", true);
        // Children come back sorted by their Position field, lowest first.
        query.orderByAscending("Position");
        Task<List<ParseObject>> task = query.findInBackground();
        try {
            task.waitForCompletion();
            if (task.getResult() != null) parseObjects.addAll(task.getResult());
        } catch (InterruptedException e) {
            Log.e(TAG, "searchVerticalCategory: " + e.getMessage());
        }
        // When the wait is interrupted the empty list is returned, which looks the same as a
        // parent with no active children.
        return parseObjects;
    }

    /**
     * @param object
     * @return Verticales
     */
    public static ArrayList<ParseObject> searchSubCategorysFromJob(ParseObject object) {
        ArrayList<ParseObject> parseObjects = new ArrayList<>();
        boolean isFather = true;

        while (isFather) {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("Verticales");
            // Each hop fetches only Type, DefaultTitle and the parent's objectId.
            // include("Father") puts the parent pointer on the result so the next pass can query
            // it.
            final String[] keys = new String[]{"Type", "DefaultTitle", "Father.objectId"};
            query.selectKeys(Arrays.asList(keys));
            query.include("Father");
            query.whereEqualTo("objectId", object.getObjectId());
            Task<ParseObject> task = query.getFirstInBackground();
            try {
                task.waitForCompletion();
                ParseObject subcategory = task.getResult();
                // A node that has a parent is recorded and its parent becomes the next query
                // target. The root has no Father, so it is never added, and reaching it ends the
                // loop. Example: starting at B in the chain root <- A <- B, B is added first, then
                // A.
                if (subcategory != null && subcategory.getParseObject("Father") != null) {
                    parseObjects.add(subcategory);
                    object = subcategory.getParseObject("Father");
                } else {
                    isFather = false;
                }
            } catch (InterruptedException e) {
                Log.e(TAG, "querySubCategorys: " + e.getMessage());
            }
        }
        // Reversing turns the leaf-first order into root-first, so the example chain returns A, B.
        Collections.reverse(parseObjects);
        return parseObjects;
    }
}
