// Stands in for Firebase Realtime Database's DatabaseError (not served): the error handed to
// listeners. The in-memory tree never fails, so none is made by the stand-in itself.
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
