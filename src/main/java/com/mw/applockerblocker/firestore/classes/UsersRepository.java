/*
 * Reads and writes user records in the Firestore "Users" collection and publishes the current user
 * through one shared LiveData. getUser starts a single query by uid on its first call and then
 * returns the same LiveData each time. That LiveData moves from a waiting marker to the loaded
 * user, null, or an error marker. saveTrialTime adds a new user document and, once the write
 * succeeds, pushes that user into the same LiveData if getUser has already created it.
 */
package com.mw.applockerblocker.firestore.classes;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

public class UsersRepository {
    String collection = "Users";
    FirebaseFirestore db;
    MutableLiveData<User> user;
    String Tag = "LockNBlock_UserRepository";

    public UsersRepository() {
        db = FirebaseFirestore.getInstance();
    }

    public MutableLiveData<User> getUser(String uid) {
        // Only the first call queries; later calls return the cached LiveData whatever uid they
        // pass, so a second uid gets the first uid's result.
        if(user == null) {
            user = new MutableLiveData<>(new User(User.IS_WAITING));
            db.collection(collection)
                    .whereEqualTo("uid", uid)
                    .get()
                    .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                        @Override
                        public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                            // The first matching document wins, and any further documents with the
                            // same uid are ignored.
                            if(queryDocumentSnapshots.size() > 0 && queryDocumentSnapshots.getDocuments().size() > 0) {
                                DocumentSnapshot doc = queryDocumentSnapshots.getDocuments().get(0);
                                User tmp = queryDocumentSnapshots.getDocuments().get(0).toObject(User.class);
                                user.postValue(tmp);
                            } else {
                                // No match posts null, which observers must tell apart from the
                                // waiting and error marker users.
                                user.postValue(null);
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            user.postValue(new User(User.IS_ERROR));
                        }
                    });
        }
        return user;
    }

    public void saveTrialTime(User user) {
        try {
            db.collection(collection).add(user)
                    .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                        @Override
                        public void onSuccess(DocumentReference documentReference) {
                            // The LiveData exists only after getUser has run; before that, a
                            // successful save is not published anywhere.
                            if(UsersRepository.this.user != null) {
                                UsersRepository.this.user.postValue(user);
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // Write failures are only logged, so the LiveData keeps whatever value
                            // it held before.
                            Log.i(Tag, e.toString());
                        }
                    });
        } catch (Exception e) {
            Log.i(Tag, e.toString());
        }
    }
}
