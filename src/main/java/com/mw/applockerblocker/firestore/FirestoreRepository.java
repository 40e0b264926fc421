/*
 * Lazily creates one shared UsersRepository on the first request and hands that same instance to
 * every later caller.
 */
package com.mw.applockerblocker.firestore;

import com.mw.applockerblocker.firestore.classes.UsersRepository;

public class FirestoreRepository {
    static UsersRepository usersRepository;

    public static UsersRepository getUsersRepository() {
        if(usersRepository == null) {
            usersRepository = new UsersRepository();
        }
        return usersRepository;
    }
}
