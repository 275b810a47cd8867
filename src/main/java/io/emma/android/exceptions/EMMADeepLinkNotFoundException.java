package io.emma.android.exceptions;

/**
 * No activity handles the deep link.
 */
public class EMMADeepLinkNotFoundException extends EMMADeepLinkException {

    public EMMADeepLinkNotFoundException(String message) {
        super(message);
    }
}
