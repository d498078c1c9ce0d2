// Stand-in for the host's activity event type (model.ActivityEvent), which the Flutter
// MainActivity's listener receives; it carries the event's name.
package model;

public class ActivityEvent {

    public final String name;

    public ActivityEvent(String name) {
        this.name = name;
    }
}
