/*
 * Pairs the user's profile, set once by the public constructor and readable through getters, with
 * device fields set only afterwards through setters. Set the device identifier, push token and
 * type before the object is serialized, or they go out null.
 */
package calvofen.com.sdk.json;

import com.fasterxml.jackson.annotation.JsonProperty;

import calvofen.com.sdk.networking.DeviceType;

/**
 * A user as the application knows it, and the device it logs in from.
 */
public class UserInfo {
    private String name;
    private String externalId;
    private String avatarUrl;
    @JsonProperty
    private String deviceIdentifier;
    @JsonProperty
    private String devicePushToken;
    @JsonProperty
    private DeviceType deviceType;

    /**
     * Private, so only reflection such as Jackson's can call it; it leaves every field null.
     */
    private UserInfo() {
    }

    public UserInfo(String name, String externalId, String avatarUrl) {
        this.name = name;
        this.externalId = externalId;
        this.avatarUrl = avatarUrl;
    }

    public String getName() {
        return name;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setDeviceIdentifier(String deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }

    public void setDevicePushToken(String devicePushToken) {
        this.devicePushToken = devicePushToken;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }
}
