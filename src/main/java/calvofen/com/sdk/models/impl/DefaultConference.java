/*
 * A conference as the SDK tracks it: its ids, type, owner and server infos, plus recording state
 * kept by setters. It inherits the user list from Conference. Recording status, recording user and
 * start time are separate fields, so a caller changing the recording state must set all three
 * itself; nothing here keeps them consistent.
 */
package calvofen.com.sdk.models.impl;

import java.util.Date;

import calvofen.com.sdk.models.ConferenceInfos;
import calvofen.com.sdk.models.RecordingStatus;
import calvofen.com.sdk.models.abs.Conference;

public class DefaultConference extends Conference {
    private String conferenceId;
    private String conferenceAlias;
    /**
     * An int id, not the enum: ConferenceType.fromId(0) gives NORMAL, fromId(1) SCHEDULED, and any
     * other id null.
     */
    private int conferenceType;
    /**
     * Has no setter, so it stays null unless filled from outside.
     */
    private DefaultConferenceUser ownerProfile;
    private ConferenceInfos conferenceInfos;
    /**
     * Starts at NOT_RECORDING so a conference whose recording was never updated reports a status
     * instead of null.
     */
    private RecordingStatus recordingStatus = RecordingStatus.NOT_RECORDING;
    /**
     * Null until setRecordingUser is called; clearing it when recording stops is up to the caller.
     */
    private String recordingUser;
    /**
     * Null until setStartRecordTimestamp is called.
     */
    private Date startRecordTimestamp;

    public String getConferenceId() {
        return conferenceId;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public String getConferenceAlias() {
        return conferenceAlias;
    }

    public void setConferenceAlias(String conferenceAlias) {
        this.conferenceAlias = conferenceAlias;
    }

    /** The id of its {@link calvofen.com.sdk.models.ConferenceType}. */
    public int getConferenceType() {
        return conferenceType;
    }

    public DefaultConferenceUser getOwnerProfile() {
        return ownerProfile;
    }

    public ConferenceInfos getConferenceInfos() {
        return conferenceInfos;
    }

    public void setConferenceInfos(ConferenceInfos conferenceInfos) {
        this.conferenceInfos = conferenceInfos;
    }

    public RecordingStatus getRecordingStatus() {
        return recordingStatus;
    }

    public void setRecordingStatus(RecordingStatus recordingStatus) {
        this.recordingStatus = recordingStatus;
    }

    public String getRecordingUser() {
        return recordingUser;
    }

    public void setRecordingUser(String recordingUser) {
        this.recordingUser = recordingUser;
    }

    public Date getStartRecordTimestamp() {
        return startRecordTimestamp;
    }

    public void setStartRecordTimestamp(Date startRecordTimestamp) {
        this.startRecordTimestamp = startRecordTimestamp;
    }
}
