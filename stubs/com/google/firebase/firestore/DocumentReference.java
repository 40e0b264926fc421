// Part of the in-process replacement for Cloud Firestore (see FirebaseFirestore): what add
// answers with; callers only use its type.
package com.google.firebase.firestore;

public class DocumentReference {
    DocumentReference() {
    }
}
