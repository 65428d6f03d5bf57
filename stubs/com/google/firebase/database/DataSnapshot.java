// Stand-in for Firebase Realtime Database, which the registry does not serve: one stored value.
package com.google.firebase.database;

public class DataSnapshot {

    private final Object mValue;

    DataSnapshot(Object value) {
        mValue = value;
    }

    public <T> T getValue(Class<T> valueType) {
        return valueType.cast(mValue);
    }
}
