package calvofen.com.sdk.core;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Firebase push tokens: whether the application lets the SDK send this device's token at login.
 */
public class FirebaseController {
    private static final FirebaseController INSTANCE = new FirebaseController();

    private boolean tokenUploadAllowed = false;

    public static FirebaseController getInstance() {
        return INSTANCE;
    }

    public boolean isTokenUploadAllowed() {
        return tokenUploadAllowed;
    }

    public void setTokenUploadAllowed(boolean allowed) {
        tokenUploadAllowed = allowed;
    }

    public String getToken() {
        return FirebaseInstanceId.getInstance().getToken();
    }
}
