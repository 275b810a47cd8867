package io.emma.android.model.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of one API call: {"operations":[...]} with the objects to transmit.
 */
public class EMMAOperation {

    public List<EMMATransmitObject> operations = new ArrayList<>();

    public void setOperations(List<EMMATransmitObject> operations) {
        this.operations = operations;
    }

    /**
     * The object sent with the given id, or null when it is not in this operation.
     */
    public EMMATransmitObject getResquestById(String id) {
        for (EMMATransmitObject object : operations) {
            if (object.getId().equals(id)) {
                return object;
            }
        }
        return null;
    }
}
