/*
 * Keeps three app settings in the private SharedPreferences file "app_settings": a device token,
 * an invite action string and whether the privacy agreement was accepted. One lazily created
 * instance is shared, and writes use apply, so a new value is readable at once while the disk
 * write finishes in the background. Unset strings read as "" and the agreement reads as false.
 */
package com.branomex.www;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
    private final static String NAME = "app_settings";

    private final static String KEY_DEVICE_TOKEN = "device_token";
    private final static String KEY_INVITE_ACTION = "invite_action";
    private final static String KEY_PRIVACY_AGREEMENT = "privacy_agreement";

    private final SharedPreferences preferences;
    private static volatile PreferenceHelper instance;

    private PreferenceHelper(Context context) {
        this.preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Double-checked locking on a volatile field creates one instance; only the first caller's
     * context is used, and later contexts are ignored.
     */
    public static PreferenceHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (PreferenceHelper.class) {
                if (instance == null) {
                    instance = new PreferenceHelper(context);
                }
            }
        }
        return instance;
    }

    public void setDeviceToken(String deviceToken) {
        preferences.edit().putString(KEY_DEVICE_TOKEN, deviceToken).apply();
    }

    public String getDeviceToken() {
        return preferences.getString(KEY_DEVICE_TOKEN, "");
    }

    public void setInviteAction(String inviteAction) {
        preferences.edit().putString(KEY_INVITE_ACTION, inviteAction).apply();
    }

    public String getInviteAction() {
        return preferences.getString(KEY_INVITE_ACTION, "");
    }

    public void setAgreePrivacyAgreement(boolean isAgreed) {
        preferences.edit().putBoolean(KEY_PRIVACY_AGREEMENT, isAgreed).apply();
    }

    public boolean hasAgreePrivacyAgreement() {
        return preferences.getBoolean(KEY_PRIVACY_AGREEMENT, false);
    }
}
