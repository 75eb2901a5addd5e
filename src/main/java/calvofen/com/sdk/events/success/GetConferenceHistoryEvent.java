/*
 * Holds the history entries exactly as the constructor got them; getHistory returns that same
 * list, not a copy, and a null list stays null.
 */
package calvofen.com.sdk.events.success;

import java.util.List;

import calvofen.com.sdk.models.HistoryConference;

/**
 * The history of a conference.
 */
public class GetConferenceHistoryEvent {
    private final List<HistoryConference> history;

    public GetConferenceHistoryEvent(List<HistoryConference> history) {
        this.history = history;
    }

    public List<HistoryConference> getHistory() {
        return history;
    }
}
