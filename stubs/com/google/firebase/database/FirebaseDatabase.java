// Stand-in for the Firebase Realtime Database (not served here): keeps the values written through
// it in memory, one database per process, and tells child listeners of each change.
package com.google.firebase.database;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private final FirebaseApp app;
    final Map<String, Object> values = new LinkedHashMap<>();
    final Map<String, List<ChildEventListener>> listeners = new LinkedHashMap<>();

    private FirebaseDatabase(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseDatabase getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseDatabase(app);
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path.replaceAll("^/+|/+$", ""));
    }

    void write(String path, Object value) {
        // Listeners are called synchronously inside setValue here, whereas the real client
        // delivers events later on the main thread; a null value is stored and reported as added
        // or changed, not as removed.
        Object old = values.put(path, value);
        int slash = path.lastIndexOf('/');
        String parent = slash < 0 ? "" : path.substring(0, slash);
        DataSnapshot snapshot = new DataSnapshot(path.substring(slash + 1), value);
        for (ChildEventListener listener : new ArrayList<>(listenersOf(parent))) {
            if (old == null) {
                listener.onChildAdded(snapshot, null);
            } else {
                listener.onChildChanged(snapshot, null);
            }
        }
    }

    void listen(String path, ChildEventListener listener) {
        listenersOf(path).add(listener);
        for (Map.Entry<String, Object> e : new ArrayList<>(values.entrySet())) {
            if (e.getKey().startsWith(path + "/") && e.getKey().indexOf('/', path.length() + 1) < 0) {
                listener.onChildAdded(new DataSnapshot(e.getKey().substring(path.length() + 1), e.getValue()), null);
            }
        }
    }

    private List<ChildEventListener> listenersOf(String path) {
        List<ChildEventListener> list = listeners.get(path);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(path, list);
        }
        return list;
    }
}
