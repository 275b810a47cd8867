package io.emma.android.interfaces;

import org.json.JSONObject;

/**
 * Implemented by the current activity to receive the EMMA user id and the stored user info.
 */
public interface EMMAUserInfoInterface {

    void OnGetUserID(int id);

    void OnGetUserInfo(JSONObject userInfo);
}
