// Stand-in for Firebase's FirebaseInstanceId (com.google.firebase.iid): an id and token made once per
// install and kept in SharedPreferences; getInstanceId() returns an already completed Task.
package com.google.firebase.iid;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        SharedPreferences prefs = FirebaseApp.getInstance().getApplicationContext()
                .getSharedPreferences("firebase_instance_id", 0);
        if (!prefs.contains("token")) {
            prefs.edit()
                    .putString("id", UUID.randomUUID().toString().replace("-", "").substring(0, 22))
                    .putString("token", UUID.randomUUID().toString() + UUID.randomUUID().toString())
                    .apply();
        }
        return new Task<>(new InstanceIdResult(prefs.getString("id", null), prefs.getString("token", null)), null);
    }
}
