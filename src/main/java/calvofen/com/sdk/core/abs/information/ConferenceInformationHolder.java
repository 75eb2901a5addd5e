package calvofen.com.sdk.core.abs.information;

import java.util.HashMap;
import java.util.Map;

/**
 * The information of each conference by id; an entry is created on first use.
 */
public class ConferenceInformationHolder {
    private final Map<String, ConferenceInformation> informations = new HashMap<>();

    public synchronized ConferenceInformation getInformation(String conferenceId) {
        ConferenceInformation information = informations.get(conferenceId);
        if (null == information) {
            information = new ConferenceInformation();
            informations.put(conferenceId, information);
        }
        return information;
    }
}
