package com.calvalin.android.personas.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Keeps the username and password in an encrypted preferences file. AES256-SIV encrypts key names
 * deterministically, so lookups by name still work. Values use AES256-GCM.
 */
public class EncryptedPreferencesHelper {
    private static final String USERNAME_PREF = "USERNAME_PREF";
    private static final String PASSWORD_PREF = "PASSWORD_PREF";

    private static SharedPreferences getPrefs(Context context) {
        try {
            return EncryptedSharedPreferences.create(
                    context,
                    "com.calvalin.android.personas_encrypted",
                    new MasterKey.Builder(context, MasterKey.DEFAULT_MASTER_KEY_ALIAS)
                            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                            .build(),
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        } catch (GeneralSecurityException | IOException ex) {
            ex.printStackTrace();
        }
        // Without the encrypted store there is no store: the credentials are never kept in plain.
        return null;
    }

    /**
     * getPrefs builds a new store on each call, so this editor is tied to that one instance. Null
     * when the encrypted store can't be built.
     */
    static SharedPreferences.Editor getPrefsEdit(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs == null ? null : prefs.edit();
    }

    /**
     * Returns "" rather than null when no username has been stored, or none can be.
     */
    public static String getUsername(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs == null ? "" : prefs.getString(USERNAME_PREF, "");
    }

    public static void setUsername(Context context, String username) {
        SharedPreferences.Editor prefsEdit = getPrefsEdit(context);
        if (prefsEdit == null) {
            return;
        }
        prefsEdit.putString(USERNAME_PREF, username);
        prefsEdit.commit();
    }

    public static String getPassword(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs == null ? "" : prefs.getString(PASSWORD_PREF, "");
    }

    public static void setPassword(Context context, String password) {
        SharedPreferences.Editor edit = getPrefsEdit(context);
        if (edit == null) {
            return;
        }
        edit.putString(PASSWORD_PREF, password);
        edit.commit();
    }

    /**
     * Both removals go through one commit, so the two keys are cleared together.
     */
    public static void clearUsernamePassword(Context context) {
        SharedPreferences.Editor edit = getPrefsEdit(context);
        if (edit == null) {
            return;
        }
        edit.remove(USERNAME_PREF);
        edit.remove(PASSWORD_PREF);
        edit.commit();
    }
}
