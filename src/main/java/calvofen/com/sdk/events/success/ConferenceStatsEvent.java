/*
 * WrappedEvent around a ConferenceStats payload, which getEvent returns; it adds no fields of its
 * own.
 */
package calvofen.com.sdk.events.success;

import calvofen.com.sdk.events.WrappedEvent;
import calvofen.com.sdk.json.ConferenceStats;

/**
 * Push: the statistics of a conference.
 */
public class ConferenceStatsEvent extends WrappedEvent<ConferenceStats> {
    public ConferenceStatsEvent(ConferenceStats event) {
        super(event);
    }
}
