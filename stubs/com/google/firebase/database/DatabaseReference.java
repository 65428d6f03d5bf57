// Stand-in for Firebase Realtime Database, which the registry does not serve: a path in the
// process-wide store of FirebaseDatabase.
package com.google.firebase.database;

public class DatabaseReference {

    private final FirebaseDatabase mDatabase;
    private final String mPath;

    DatabaseReference(FirebaseDatabase database, String path) {
        mDatabase = database;
        mPath = path;
    }

    /**
     * Any name is joined here without checks, while Firebase throws on names holding '.', '#',
     * '$', '[' or ']'.
     */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(mDatabase, mPath.isEmpty() ? pathString : mPath + "/" + pathString);
    }

    public void setValue(Object value) {
        mDatabase.setValue(mPath, value);
    }

    public void removeValue() {
        mDatabase.removeValue(mPath);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        mDatabase.addChildEventListener(mPath, listener);
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        mDatabase.removeChildEventListener(mPath, listener);
    }
}
