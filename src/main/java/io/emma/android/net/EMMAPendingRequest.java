package io.emma.android.net;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Requests not yet answered, keyed by their tag and kept in the order they were added.
 */
public class EMMAPendingRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private LinkedHashMap<String, EMMARequestDetails> requests = new LinkedHashMap<>();

    /**
     * A copy, so the pending set can change while the result is iterated; null only when a stored
     * object came back without its map.
     */
    public synchronized Collection<EMMARequestDetails> requests() {
        return requests == null ? null : new ArrayList<>(requests.values());
    }

    public synchronized Set<String> keys() {
        return requests == null ? null : new HashSet<>(requests.keySet());
    }

    public synchronized boolean containsKey(String key) {
        return requests.containsKey(key);
    }

    public synchronized void put(String key, EMMARequestDetails details) {
        requests.put(key, details);
    }

    public synchronized void removeKey(String key) {
        requests.remove(key);
    }

    public synchronized void clear() {
        requests.clear();
    }
}
