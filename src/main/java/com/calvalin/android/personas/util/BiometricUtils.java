package com.calvalin.android.personas.util;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.calvalin.android.personas.R;
import com.calvalin.android.personas.prefs.EncryptedPreferencesHelper;

import java.util.concurrent.Executor;

/**
 * Unlocks the stored credentials with biometrics or the device PIN and hands them to a callback.
 */
public class BiometricUtils {

    /**
     * This method is used to authenticate the user with biometric authentication method
     * (PIN code, face recognition or finger recognition) and if the operation
     * succeeds, it will send the user's stored credentials to the callback.
     * @param fragment The fragment calling.
     * @param callback The callback.
     */
    public static void initBiometric(@NonNull Fragment fragment,
            final @NonNull AuthBiometricUserCallback callback) {

        // Credentials are checked before any prompt, so the user is never asked to authenticate
        // when nothing could be returned.
        if(TextUtils.isEmpty(EncryptedPreferencesHelper.getUsername(fragment.getContext())) ||
        TextUtils.isEmpty(EncryptedPreferencesHelper.getPassword(fragment.getContext()))) {
            callback.onNoCredentialFound();
            return;
        }

        // The main executor makes every prompt callback run on the UI thread.
        final Executor executor = ContextCompat.getMainExecutor(fragment.getContext());

        final BiometricManager biometricManager = BiometricManager.from(fragment.getContext());
        // This authenticator set must stay the same as the one given to setAllowedAuthenticators,
        // or the availability check and the prompt could disagree.
        final int canAuthenticate = biometricManager.canAuthenticate(BiometricManager.Authenticators.DEVICE_CREDENTIAL |
                BiometricManager.Authenticators.BIOMETRIC_STRONG |
                BiometricManager.Authenticators.BIOMETRIC_WEAK);

        switch (canAuthenticate) {
            // The user can authenticate with biometric authentication method.
            case BiometricManager.BIOMETRIC_SUCCESS:
                authBiometricUser(fragment, executor, callback);
                break;

            // User did not register a biometric authentication method (PIN code, face recognition or fingerprint).
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
            // The device does not have any biometric authentication methods such as finger print, eye scanner, etc.
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
            // Biometric authentication methods is not available at the moment.
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
            // A security update is needed to perform the authentication with biometric authentication method.
            case BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED:
            // Biometric authentication method is not supported on the current device.
            case BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED:
            // The status of biometric method is unknown.
            case BiometricManager.BIOMETRIC_STATUS_UNKNOWN:
                // A null message means authentication is unavailable, unlike prompt errors, which
                // carry text, and rejected attempts, which pass an empty string.
                callback.onFailure(null);
                break;
        }
    }

    /**
     * This method is used to perform the authentication with using a biometric authentication method
     * (PIN code, face recognition or finger recognition).
     * @param threadExecutor The executor.
     */
    private static void authBiometricUser(@NonNull Fragment fragment,
        Executor threadExecutor, @NonNull AuthBiometricUserCallback callback) {

        final BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(fragment.getString(R.string.biometric_title))
                .setDescription(fragment.getString(R.string.biometric_description))
                .setAllowedAuthenticators(BiometricManager.Authenticators.DEVICE_CREDENTIAL |
                        BiometricManager.Authenticators.BIOMETRIC_STRONG |
                        BiometricManager.Authenticators.BIOMETRIC_WEAK).build();

        final BiometricPrompt.AuthenticationCallback authenticationCallback = new BiometricPrompt.AuthenticationCallback() {

            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                // This also fires when the user dismisses or cancels the prompt.
                super.onAuthenticationError(errorCode, errString);

                callback.onFailure(errString.toString());
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);

                // Credentials are read again here, so a store emptied since the first check ends
                // in onNoCredentialFound.
                sendCredentials(fragment.getContext(), callback);
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();

                // This fires for each rejected attempt while the prompt stays open, so several
                // empty-message failures can arrive before a success or an error.
                callback.onFailure("");
            }
        };

        // The prompt is built and shown on the UI thread.
        fragment.getActivity().runOnUiThread(() -> {
            final BiometricPrompt biometricPrompt = new BiometricPrompt(fragment, threadExecutor,
                    authenticationCallback);
            biometricPrompt.authenticate(promptInfo);
        });
    }

    /**
     * This method is used to send the user's stored credentials to the callback after user has been
     * authenticated using a biometric authentication method (PIN code, face recognition
     * or finger recognition).
     * @param context The context.
     * @param callback The callback.
     */
    private static void sendCredentials(final @NonNull Context context,
        final @NonNull AuthBiometricUserCallback callback) {

        final String username = EncryptedPreferencesHelper.getUsername(context);
        final String password = EncryptedPreferencesHelper.getPassword(context);

        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            callback.onSuccess(username, password);
        } else {
            callback.onNoCredentialFound();
        }
    }

    /**
     * This interface is the callback for the interactions with the biometric authentication method
     * (PIN code, face recognition or finger recognition).
     */
    public interface AuthBiometricUserCallback {

        /**
         * This method is called when no stored credentials were found.
         */
        void onNoCredentialFound();

        /**
         * This method is called if the operations failed.
         * @param message The error's message.
         */
        void onFailure(@Nullable String message);

        /**
         * This method is called when the operations succeeded.
         * @param username The user's username.
         * @param password The user's password.
         */
        void onSuccess(@NonNull String username, @NonNull String password);

    }

}
