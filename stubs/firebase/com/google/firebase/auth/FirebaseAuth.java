// Stand-in for Firebase Authentication's phone sign-in (firebase-auth is not served here):
// only the members that LogIn calls. See PhoneAuthProvider for how the code is sent.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    // Succeeds only with the code that was sent for the credential's verification id
    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String sent = PhoneAuthProvider.sentCodes.get(String.valueOf(credential.verificationId));
        if (sent == null || !sent.equals(credential.code)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE", "The verification code is invalid."));
        }
        final FirebaseUser user = new FirebaseUser();
        return Tasks.forResult((AuthResult) () -> user);
    }
}
