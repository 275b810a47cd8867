package io.emma.android.exceptions;

/**
 * A native ad has no field with the requested id.
 */
public class EMMAFieldNotFoundException extends Exception {

    public EMMAFieldNotFoundException(String fieldId) {
        super("Field not found: " + fieldId);
    }
}
