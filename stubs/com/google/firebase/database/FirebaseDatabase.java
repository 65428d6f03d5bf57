// Stand-in for Firebase Realtime Database, the game's score server, which the registry does not
// serve: one store in the app's process. Values sit at paths such as normal_game/<id>, and the
// child listeners of a path hear about its children on the main thread, never inside the call
// that changed them.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase sInstance;

    private final TreeMap<String, Object> mValues = new TreeMap<>();
    private final Map<String, List<ChildEventListener>> mListeners = new HashMap<>();

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseDatabase();
        }
        return sInstance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    synchronized void setValue(String path, Object value) {
        if (value == null) {
            removeValue(path);
            return;
        }
        final boolean changed = mValues.put(path, value) != null;
        final DataSnapshot snapshot = new DataSnapshot(value);
        final String previousChild = previousChild(path);
        for (final ChildEventListener listener : listeners(parent(path))) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (changed) {
                        listener.onChildChanged(snapshot, previousChild);
                    } else {
                        listener.onChildAdded(snapshot, previousChild);
                    }
                }
            });
        }
    }

    /** Removes the value at the path and every value below it. */
    synchronized void removeValue(String path) {
        for (String key : new ArrayList<>(mValues.keySet())) {
            if (path.isEmpty() || key.equals(path) || key.startsWith(path + "/")) {
                final DataSnapshot snapshot = new DataSnapshot(mValues.remove(key));
                for (final ChildEventListener listener : listeners(parent(key))) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onChildRemoved(snapshot);
                        }
                    });
                }
            }
        }
    }

    /** Tells the listener of each child already there, then of the changes to come. */
    synchronized void addChildEventListener(String path, final ChildEventListener listener) {
        listeners(path).add(listener);
        for (Map.Entry<String, Object> entry : mValues.entrySet()) {
            if (parent(entry.getKey()).equals(path)) {
                final DataSnapshot snapshot = new DataSnapshot(entry.getValue());
                final String previousChild = previousChild(entry.getKey());
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onChildAdded(snapshot, previousChild);
                    }
                });
            }
        }
    }

    synchronized void removeChildEventListener(String path, ChildEventListener listener) {
        listeners(path).remove(listener);
    }

    private List<ChildEventListener> listeners(String path) {
        List<ChildEventListener> listeners = mListeners.get(path);
        if (listeners == null) {
            listeners = new ArrayList<>();
            mListeners.put(path, listeners);
        }
        return listeners;
    }

    private static String parent(String path) {
        int slash = path.lastIndexOf('/');
        return slash < 0 ? "" : path.substring(0, slash);
    }

    /** The key of the sibling before this child in key order, or null for the first. */
    private String previousChild(String path) {
        String key = mValues.lowerKey(path);
        while (key != null && !parent(key).equals(parent(path))) {
            key = mValues.lowerKey(key);
        }
        return key == null ? null : key.substring(key.lastIndexOf('/') + 1);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
