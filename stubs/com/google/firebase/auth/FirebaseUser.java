// Stand-in for Firebase Auth's FirebaseUser (com.google.firebase:firebase-auth, not to be had
// here): the local user of an anonymous sign-in; callers only test it for null.
package com.google.firebase.auth;

public class FirebaseUser {
    FirebaseUser() {
    }
}
