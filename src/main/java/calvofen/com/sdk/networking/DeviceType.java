/*
 * Names the kinds of device the SDK knows, here only ANDROID.
 */
package calvofen.com.sdk.networking;

public enum DeviceType {
    ANDROID
}
