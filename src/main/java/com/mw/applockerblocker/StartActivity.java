package com.mw.applockerblocker;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.android.core.tasks.auth.MainListSpinner;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mw.applockerblocker.activities.ui.blockWindows.BlockManager;
import com.mw.applockerblocker.activities.ui.blockWindows.classes.PasswordStatus;
import com.mw.applockerblocker.activities.ui.main.MainActivity;
import com.mw.applockerblocker.activities.ui.managers.AppsActivity;
import com.mw.applockerblocker.activities.ui.managers.manageConditions.keywords.KeywordsFragment;
import com.mw.applockerblocker.fireauth.AuthManager;
import com.mw.applockerblocker.firestore.FirestoreRepository;
import com.mw.applockerblocker.firestore.classes.User;
import com.mw.applockerblocker.services.accessibility.camera.CaptureStatus;
import com.mw.applockerblocker.services.accessibility.camera.TakePhotoManager;
import com.mw.applockerblocker.services.accessibility.conditions.ConditionsStateObserver;
import com.mw.applockerblocker.storage.ManageAppSettings;
import com.mw.applockerblocker.storage.ManageHistory;
import com.mw.applockerblocker.storage.Storage;
import com.mw.applockerblocker.storage.classes.History;
import com.mw.applockerblocker.utils.Utils;
import com.mw.applockerblocker.viewModel.apps.AppsViewModel;
import com.mw.applockerblocker.viewModel.conditions.AppsConditionsViewModel;
import com.mw.applockerblocker.viewModel.newApps.NewAppsViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry screen. Trial time and the stored password decide whether to create a password, ask for
 * it, or go straight to MainActivity.
 */
public class StartActivity extends AppCompatActivity implements KeywordsFragment.OnWordsSave {
    String Tag = "LockNBlock_StartActivity";
    ManageAppSettings manager;
    /**
     * Stays true until the first password value arrives. Only that first non-empty value shows the
     * lock screen; later non-empty values open MainActivity directly.
     */
    boolean isFirstCheck = true;

    /**
     * Plays the siren for about 23 s. onTick calls start every 1000 ms, which keeps an already
     * playing player going, and onFinish stops and releases it. MediaPlayer.create can return
     * null, and start would then throw.
     */
    private void playSound() {
        MediaPlayer mp = MediaPlayer.create(this, R.raw.tornado_siren);
        new CountDownTimer(23000, 1000) {
            public void onTick(long millisUntilFinished) {
                mp.start();
            }

            public void onFinish() {
                mp.stop();
                mp.release();
            }
        }.start();
    }

    /**
     * A null window manager means no photo. The capture runs on the main thread, and any exception
     * is sent to Crashlytics and logged, never rethrown.
     */
    private void takePhoto(String pkg, WindowManager windowManager) {
        if (windowManager == null) return;
        Context context = this;
        new Handler(Looper.getMainLooper()).post(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            TakePhotoManager manager = new TakePhotoManager(context, windowManager);
                            manager.setOnCaptureStatus(new TakePhotoManager.OnCaptureStatus() {
                                @Override
                                public void onStatus(CaptureStatus status) {
                                    // 1 = capture error, 0 = photo taken
                                    if (status.getStatus() == 1) {
                                        Log.i(Tag, "Error: " + status.getPayload());
                                    } else if (status.getStatus() == 0) {
                                        // Reason 4 stores the capture payload in history under the
                                        // same package.
                                        checkNAddToHistoryPayload(pkg, History.PHOTO, status.getPayload());
                                    }
                                }
                            });
                            manager.capture();
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            Log.i(Tag, e.toString());
                        }
                    }
                });
    }

    /**
     * Adds one history entry stamped with the current Unix time. For reason 3 the payload is saved
     * as "" unless wrong passwords are set to be shown. Needs manager, which onCreate assigns.
     */
    public void checkNAddToHistoryPayload(String pkg, int reason, String payload) {
        ManageHistory manageHistory = new ManageHistory(this);
        History history;
        // reason 3 is a wrong password; its payload is hidden unless enabled in settings
        if (reason == History.WRONG_PASSWORD) {
            history = new History(pkg, Utils.GetUnixTime(), reason,
                    !manager.isShowHistoryWrongPasswords().getValue() ? "" : payload);
        } else {
            history = new History(pkg, Utils.GetUnixTime(), reason, payload);
        }
        manageHistory.addToHistory(history);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MainListSpinner.onCreate(this,
                "MjQ6MTI6Rjg6OEE6Qzc6Mzc6Nzg6QzM6RDY6NTk6RDQ6N0E6MzE6MTI6RTI6Nzg6OTg6Rjk6NTM6Qjk=");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView connectionErrorText = findViewById(R.id.connection_error);
        setSupportActionBar(toolbar);
        setTitle(R.string.app_title);
        // Must be set before the observers below and before any history write reads it.
        manager = Storage.getManageAppSettings(getApplication());
        ConditionsStateObserver.getInstance(this.getApplicationContext());

        final StartActivity activity = this;
        final AuthManager authManager = new AuthManager(this);
        manager.getTrialTime().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer trialTime) {
                // A trial time of 0 means none is known locally. Wait for auth, then read the user
                // from Firestore and copy its trial time into settings.
                if (trialTime == 0) {
                    authManager.IsAuth().observe((LifecycleOwner) activity, new Observer<Integer>() {
                        @Override
                        public void onChanged(Integer integer) {
                            // Still waiting: nothing is shown until the next state arrives.
                            if (integer == AuthManager.IS_WAITING) {
                            } else if (integer == AuthManager.IS_ERROR) {
                                connectionErrorText.setVisibility(View.VISIBLE);
                            } else {
                                FirestoreRepository.getUsersRepository().getUser(Utils.getUID(activity))
                                        .observe((LifecycleOwner) activity, new Observer<User>() {
                                            @Override
                                            public void onChanged(User user) {
                                                // No stored user: save a new one whose trial starts
                                                // now.
                                                if (user == null) {
                                                    FirestoreRepository.getUsersRepository().saveTrialTime(
                                                            new User(Utils.getUID(activity), Utils.GetUnixTime()));
                                                } else {
                                                    // A waiting user result is ignored, so the next
                                                    // emission decides.
                                                    if (user.isWaiting()) return;
                                                    if (user.isError()) {
                                                        connectionErrorText.setVisibility(View.VISIBLE);
                                                    } else {
                                                        manager.setTrialTime(user.getTrialTime());
                                                    }
                                                }
                                            }
                                        });
                            }
                        }
                    });
                } else {
                    // A null or empty password asks the user to create one. Otherwise the first
                    // value locks the screen, and later ones mean the password was just set, so
                    // MainActivity opens.
                    manager.getPassword().observe((LifecycleOwner) activity, new Observer<String>() {
                        @Override
                        public void onChanged(String password) {
                            if (password == null || password.equals("")) {
                                setBlock();
                            } else {
                                if (isFirstCheck) {
                                    showBlock();
                                } else if (!isFirstCheck) toMainActivity();
                            }
                            isFirstCheck = false;
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onWords(List<String> words) {
        for (String word : words) {
            Log.i(Tag, word);
        }
    }

    /**
     * Cancelling password creation closes this activity; other statuses are not handled here.
     */
    public void setBlock() {
        BlockManager manager = new BlockManager(this, this.manager);
        manager.setOnPassword(new BlockManager.OnPassword() {
            @Override
            public void onPassword(PasswordStatus pass) {
                if (pass.getStatus() == PasswordStatus.CANCEL) {
                    finish();
                }
            }
        });
        manager.showSet(0);
    }

    public void showBlock() {
        BlockManager manager = new BlockManager(this, this.manager);
        manager.setOnPassword(new BlockManager.OnPassword() {
            @Override
            public void onPassword(PasswordStatus pass) {
                // Only the first matching branch runs. Each branch after IS_MATCH also needs its
                // setting enabled, or the status is ignored.
                if (pass.getStatus() == PasswordStatus.CANCEL) {
                    finish();
                } else if (pass.getStatus() == PasswordStatus.IS_MATCH) {
                    toMainActivity();
                } else if (pass.getStatus() == PasswordStatus.NOT_MATCH &&
                        StartActivity.this.manager.isWriteHistoryWrongPasswords().getValue()) {
                    // Lock window type and typed password joined as one string with no separator.
                    String payload = StartActivity.this.manager.getLockWindowType().getValue() + pass.getPassword();
                    checkNAddToHistoryPayload(getPackageName(), History.WRONG_PASSWORD, payload);
                } else if (pass.getStatus() == PasswordStatus.PHOTO_ATTEMPTS_LIMIT &&
                        StartActivity.this.manager.getHistoryTakePhotosPasswordAttempts().getValue() > 0) {
                    takePhoto(getPackageName(), getWindowManager());
                } else if (pass.getStatus() == PasswordStatus.ATTEMPTS_LIMIT && StartActivity.this.manager.isAlarmSound().getValue()) {
                    playSound();
                }
            }
        });
        manager.showBlock(2, false, "", false, true);
    }

    public void toMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK removes this activity and its task, so Back cannot return to
        // the lock screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Opens KeywordsFragment with a single placeholder entry. The back stack entry lets Back
     * return here.
     */
    public void toTestFragment() {
        ArrayList<String> lockedApps = new ArrayList<>();
        lockedApps.add("example");
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, KeywordsFragment.newInstance(lockedApps), "findThisFragment")
                .addToBackStack(null)
                .commit();
    }

    /**
     * The view model classes go in as Serializable Class objects. AppsActivity must read them
     * under these exact keys.
     */
    public void toConditionFragment() {
        Intent intent = new Intent(this, AppsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("Color", getTitleColor());
        bundle.putString("Title", "Apps manager");
        bundle.putSerializable("appsViewModel", AppsViewModel.class);
        bundle.putSerializable("newAppsViewModel", NewAppsViewModel.class);
        bundle.putSerializable("conditionsViewModel", AppsConditionsViewModel.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
