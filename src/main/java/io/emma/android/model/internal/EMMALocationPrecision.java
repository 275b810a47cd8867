package io.emma.android.model.internal;

/**
 * Location provider to track with; NONE tracks nothing.
 */
public enum EMMALocationPrecision {
    NONE,
    GPS,
    NETWORK
}
