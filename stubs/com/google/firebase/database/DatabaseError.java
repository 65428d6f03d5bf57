// Stand-in for Firebase Realtime Database, which the registry does not serve. The process-local
// store never refuses a listener, so no error is ever made.
package com.google.firebase.database;

public class DatabaseError {
}
