/*
 * Makes sure a Firebase user exists, signing in anonymously when none is current, and reports the
 * outcome as a LiveData status. IsAuth creates the LiveData on its first call, seeded with
 * IS_WAITING, and returns that same instance on later calls. As a result, the sign-in check runs
 * once per AuthManager.
 */
package com.mw.applockerblocker.fireauth;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class AuthManager {

    /**
     * Status codes posted to isAuth. IS_WAITING is the first value observers see until the check
     * resolves.
     */
    public static int IS_SUCCESS = 1;
    public static int IS_WAITING = 2;
    public static int IS_ERROR = 3;

    private FirebaseAuth mAuth;
    private Activity activity;
    public MutableLiveData<Integer> isAuth;
    public AuthManager(Activity activity){
        this.activity = activity;
        mAuth = FirebaseAuth.getInstance();
    }

    /**
     * True when FirebaseAuth already holds a signed-in user, anonymous or not.
     */
    private boolean SignIn(){
        FirebaseUser currentUser = mAuth.getCurrentUser();
        return currentUser != null;
    }

    public MutableLiveData<Integer> IsAuth(){
        if(isAuth == null){
            isAuth = new MutableLiveData<>(IS_WAITING);
            // postValue delivers later on the main thread, so an observer may see IS_WAITING
            // briefly before IS_SUCCESS.
            if(SignIn())
                isAuth.postValue(IS_SUCCESS);
            else{
                // The completion listener is registered with the activity given to the
                // constructor, which ties the callback to that activity's lifecycle.
                mAuth.signInAnonymously()
                    .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                isAuth.postValue(IS_SUCCESS);
                            } else {
                                isAuth.postValue(IS_ERROR);
                            }
                        }
                    });
            }
        }

        return isAuth;
    }

}
