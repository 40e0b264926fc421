/*
 * A list preference that opens its choice list only while the camera permission is held, and
 * otherwise asks for that permission. Taps do nothing until setActivity has supplied an Activity.
 */
package com.mw.applockerblocker.activities.ui.history.components;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.AttributeSet;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.ListPreference;

public class PhotoListPreference extends ListPreference {
    Activity activity;

    public PhotoListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoListPreference(Context context) {
        this(context, null);
    }

    @Override
    protected void onClick(){
        // With no activity there is nothing to request the permission from, so the tap is dropped.
        if(this.activity == null){
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and up, a missing CAMERA grant triggers the request and the list stays
            // closed, so the user must tap again after granting. Older versions grant permissions
            // at install time and go straight to the list.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 23423);
                return;
            }
        }
        super.onClick();
    }

    public void setActivity(Activity activity){
        this.activity = activity;
    }
}
