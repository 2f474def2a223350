// Stands in for Firebase Authentication's FirebaseUser (not served): the anonymous user.
package com.google.firebase.auth;

public class FirebaseUser {
    FirebaseUser() {
    }
}
