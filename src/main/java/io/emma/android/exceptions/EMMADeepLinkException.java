package io.emma.android.exceptions;

/**
 * A deep link could not be opened.
 */
public class EMMADeepLinkException extends Exception {

    public EMMADeepLinkException(String message) {
        super(message);
    }
}
