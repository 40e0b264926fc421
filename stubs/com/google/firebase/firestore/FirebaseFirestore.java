// Small working replacement for Cloud Firestore (com.google.firebase:firebase-firestore), which
// cannot be had here: an in-process document store that lives as long as the process. Documents
// are kept per collection name; see CollectionReference and Query.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {
    private static final FirebaseFirestore instance = new FirebaseFirestore();
    private final Map<String, List<Map<String, Object>>> collections = new HashMap<>();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    public synchronized CollectionReference collection(String collectionPath) {
        List<Map<String, Object>> documents = collections.get(collectionPath);
        if (documents == null) {
            documents = new ArrayList<>();
            collections.put(collectionPath, documents);
        }
        return new CollectionReference(documents);
    }
}
