// Stand-in for the host's listener registry (registry.ActivityListeners): it keeps the listener
// registered for each activity and hands events to it.
package registry;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import model.ActivityEvent;

public final class ActivityListeners {

    public interface Listener {
        void onEvent(ActivityEvent event);
    }

    private static final Map<Activity, List<Listener>> LISTENERS = new WeakHashMap<>();

    private ActivityListeners() {
    }

    public static synchronized void register(Activity activity, Listener listener) {
        List<Listener> list = LISTENERS.get(activity);
        if (list == null) {
            list = new ArrayList<>();
            LISTENERS.put(activity, list);
        }
        list.add(listener);
    }

    public static synchronized List<Listener> listeners(Activity activity) {
        List<Listener> list = LISTENERS.get(activity);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }
}
