/*
 * Holds the conference's users in a list that starts empty; getConferenceUsers returns that live
 * list, not a copy, so a caller adding a user raises getConferenceRoomSize from 0 to 1.
 */
package calvofen.com.sdk.models.abs;

import java.util.ArrayList;
import java.util.List;

import calvofen.com.sdk.models.impl.DefaultConferenceUser;

/**
 * A conference and the other users in it.
 */
public abstract class Conference {
    private List<DefaultConferenceUser> conferenceUsers = new ArrayList<>();

    public List<DefaultConferenceUser> getConferenceUsers() {
        return conferenceUsers;
    }

    public int getConferenceRoomSize() {
        return conferenceUsers.size();
    }
}
