/*
 * The three kinds stored as a conference's type in ConferenceInformation, which starts at NONE.
 */
package calvofen.com.sdk.core;

public enum ConferenceSimpleState {
    NONE,
    CONFERENCE,
    REPLAY
}
