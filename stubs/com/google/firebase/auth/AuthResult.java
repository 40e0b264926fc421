// Stand-in for Firebase Auth's AuthResult (com.google.firebase:firebase-auth, not to be had
// here): the result of a sign-in; callers only use it as the Task's type.
package com.google.firebase.auth;

public class AuthResult {
    AuthResult() {
    }
}
