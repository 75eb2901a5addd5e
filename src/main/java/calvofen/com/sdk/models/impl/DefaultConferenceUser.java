/*
 * A conference user: its id from ConferenceUser, device, profile, status, quality, mute and owner
 * flags. The status is kept twice, as the server's string and as ConferenceUserStatus, and setting
 * one never updates the other. Some setters return this and can be chained.
 */
package calvofen.com.sdk.models.impl;

import com.fasterxml.jackson.annotation.JsonIgnore;

import calvofen.com.sdk.json.UserInfo;
import calvofen.com.sdk.models.ConferenceUserStatus;
import calvofen.com.sdk.models.abs.ConferenceUser;

public class DefaultConferenceUser extends ConferenceUser {
    private String device;
    private UserInfo userInfo;
    /**
     * The server's raw name, e.g. "on_air"; ConferenceUserStatus.fromString("on_air") gives
     * ON_AIR, and conferenceStatus must be set from it separately.
     */
    private String status;
    private ConferenceUserStatus conferenceStatus;
    private String quality;
    private boolean muted;
    private boolean isOwner;
    private boolean isRecordingOwner;

    /**
     * Private, so only reflection such as Jackson's can call it; it leaves the user id null.
     */
    private DefaultConferenceUser() {
        super(null);
    }

    /**
     * Leaves userInfo null; pass a UserInfo to the three-argument form, or set it later, when name
     * or avatar are needed.
     */
    public DefaultConferenceUser(String userId, String device) {
        this(userId, device, null);
    }

    public DefaultConferenceUser(String userId, String device, UserInfo userInfo) {
        super(userId);
        this.device = device;
        this.userInfo = userInfo;
    }

    /** The user's profile: its id, as the owner profile of a conference gives it. */
    @JsonIgnore
    public ConferenceUser getProfile() {
        // Returns the object itself, not a copy, so the profile shares every change; @JsonIgnore
        // keeps Jackson from serializing an object that contains itself.
        return this;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /** The status as the server names it. */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ConferenceUserStatus getConferenceStatus() {
        return conferenceStatus;
    }

    /**
     * Returns this so updates chain, e.g.
     * user.setConferenceStatus(ConferenceUserStatus.ON_AIR).setQuality(q).setIsOwner(true).
     */
    public DefaultConferenceUser setConferenceStatus(ConferenceUserStatus conferenceStatus) {
        this.conferenceStatus = conferenceStatus;
        return this;
    }

    public String getQuality() {
        return quality;
    }

    public DefaultConferenceUser setQuality(String quality) {
        this.quality = quality;
        return this;
    }

    public boolean isMuted() {
        return muted;
    }

    /**
     * Returns void, unlike setIsOwner or setQuality, so it can only end a chain.
     */
    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isOwner() {
        return isOwner;
    }

    public DefaultConferenceUser setIsOwner(boolean isOwner) {
        this.isOwner = isOwner;
        return this;
    }

    public boolean isRecordingOwner() {
        return isRecordingOwner;
    }

    /**
     * Returns void, so it can only end a chain.
     */
    public void setIsRecordingOwner(boolean isRecordingOwner) {
        this.isRecordingOwner = isRecordingOwner;
    }
}
