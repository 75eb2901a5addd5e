package calvofen.com.sdk.factories;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

/**
 * Intents to the application's activities.
 */
public final class CalvofenIntentFactory {
    private CalvofenIntentFactory() {
    }

    /**
     * An intent, in a new task, to the activity of that class name with the extras; null when no
     * class is named or it can not be found.
     */
    public static Intent buildFrom(Context context, String activityClassName, Map<String, String> extras) {
        if (null == activityClassName) {
            return null;
        }
        try {
            Intent intent = new Intent(context, Class.forName(activityClassName));
            for (Map.Entry<String, String> extra : extras.entrySet()) {
                intent.putExtra(extra.getKey(), extra.getValue());
            }
            return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
