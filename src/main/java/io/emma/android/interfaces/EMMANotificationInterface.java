/*
 * Receives the text of a push message and of a tag.
 */
package io.emma.android.interfaces;

public interface EMMANotificationInterface {

    void pushMessage(String message);
    void pushTag(String textTag);
}
