/*
 * The two recording states of a DefaultConference, which starts at NOT_RECORDING.
 */
package calvofen.com.sdk.models;

public enum RecordingStatus {
    RECORDING,
    NOT_RECORDING
}
