/*
 * Shows a full-screen overlay window that frames a caller-supplied layout and reports password
 * input or cancellation to a listener. The outer frame is inflated at once, the inner layout on a
 * background thread, and the main thread then attaches it and calls onInit. A title, status or
 * disable request made before that point is stored and applied in onInit. show adds the frame
 * through WindowManager. close removes it at once, while closeSelf removes it after a short delay
 * and reports CANCEL first.
 */
package com.mw.applockerblocker.activities.ui.blockWindows.classes;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mw.applockerblocker.R;
import com.mw.applockerblocker.utils.Utils;

public class AbstractWindow {
    private View abstractView;

    TextView statusText;
    TextView titleText;
    TextView trialTextView;

    View toolbar;
    View backButton;

    LinearLayout trialContainer;
    LinearLayout mainContainer;

    private View blockedView;
    private WindowManager.LayoutParams params;
    private WindowManager windowManager;
    private boolean isShowing = false;

    private CharSequence lastTitle = "";
    private CharSequence lastStatus = "";

    String Tag = "LockNBlock_AbstractWindow";
    boolean isViewDisable = false;

    Context context;
    int windowType;

    //paid
    boolean isPaid = false;
    //paid
    int trialTime = 0;

    OnPasswordEnter onPasswordEnter;

    public AbstractWindow(Context ctx, int layoutId, boolean isSystemAlert, boolean isPaid, int trialTime) {
        context = ctx;
        this.trialTime = trialTime;
        this.isPaid = isPaid;

        // Without the system-alert flag the window is an ordinary application window. Otherwise it
        // is TYPE_PHONE, switched to TYPE_ACCESSIBILITY_OVERLAY above LOLLIPOP (API 21 and lower
        // keep TYPE_PHONE). Android accepts an accessibility overlay only from an accessibility
        // service's context.
        if (!isSystemAlert) {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION;
        } else {
            windowType = WindowManager.LayoutParams.TYPE_PHONE;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
                windowType = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
        }

        // Must run after windowType is set, because init builds the LayoutParams from it.
        init(layoutId);
    }

    private void inflateBlockedView(final int layoutId, final onViewReady onViewReady) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This runs off the main thread, so the view fields below are null until it
                    // finishes, and onViewReady is called on this worker thread.
                    final View view = View.inflate(context, layoutId, null);

                    toolbar = view.findViewById(R.id.toolbar);
                    titleText = view.findViewById(R.id.title_text);
                    mainContainer = view.findViewById(R.id.main_container);
                    statusText = view.findViewById(R.id.text_status);
                    backButton = view.findViewById(R.id.back_button);

                    trialContainer = view.findViewById(R.id.trial_container);
                    trialTextView = view.findViewById(R.id.free_trial_text);

                    if (onViewReady != null) {
                        onViewReady.onReady(view);
                    }
                } catch (Exception e) {
                    Log.i(Tag, e.toString());
                }
            }
        }).start();
    }

    private void init(int layoutId) {
        abstractView = View.inflate(context, R.layout.window_abstract, null);

        final FrameLayout frameLayout = abstractView.findViewById(R.id.abstract_view_layout);

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Both dimensions match the parent. The flags let the window cover the status bar area,
        // and the translucent format lets transparent parts of the layout show what is underneath.
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                windowType, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.TRANSLUCENT);

        params.gravity = Gravity.TOP;
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        // Immersive mode hides the navigation bar so the overlay fills the whole screen; close
        // resets these flags before removing the view.
        abstractView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);


        inflateBlockedView(layoutId, new onViewReady() {
            @Override
            public void onReady(final View preparedView) {
                // The ready callback arrives on the inflation thread, so attaching the view and
                // touching widgets is posted to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The back button goes through closeSelf, so the listener receives a
                            // CANCEL status rather than nothing.
                            backButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    closeSelf();
                                }
                            });

                            frameLayout.addView(preparedView);
                            blockedView = preparedView;

                            // Runs only after blockedView and every widget field have been
                            // assigned, so onInit can use them.
                            onInit();
                        } catch (Exception e) {
                            Log.i(Tag, e.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * If the inner layout is not inflated yet, the text is stored and onInit applies it; once
     * statusText exists, the text is set directly.
     */
    public void setText(CharSequence text) {
        if (statusText != null) {
            statusText.setText(text);
        } else {
            lastStatus = text;
        }
    }

    public void setTitle(CharSequence title) {
        if (titleText != null) {
            titleText.setText(title);
        } else {
            lastTitle = title;
        }
    }

    /**
     * Only records the request. onInit calls disableEnter and then clears the flag.
     */
    public void disableView() {
        isViewDisable = true;
    }

    /**
     * Replays the buffered title and status, applies a deferred disable, and shows the trial
     * banner only when the window is unpaid and Utils.isActiveTrial(trialTime) holds.
     */
    public void onInit() {
        if (lastTitle != "") {
            titleText.setText(lastTitle);
        }
        if (lastStatus != "") {
            statusText.setText(lastStatus);
        }

        if (isViewDisable) {
            disableEnter();
            isViewDisable = false;
        }

        if (!isPaid && Utils.isActiveTrial(trialTime)) {
            trialContainer.setVisibility(View.VISIBLE);
            trialTextView.setText(Utils.getTrialText(trialTime, context));
        }
    }

    /**
     * Wraps the text with the ENTERED code; nothing happens when no listener is set.
     */
    public void enterPassword(String password) {
        if (onPasswordEnter != null) {
            onPasswordEnter.onPassword(new PasswordStatus(password, PasswordStatus.ENTERED));
        }
    }

    public void close() {
        // The isShowing guard skips removal when show never succeeded or the window was already
        // removed.
        if (isShowing) {
            abstractView.setSystemUiVisibility(0);
            windowManager.removeView(abstractView);
            isShowing = false;
        }
        // The listener is cleared even when nothing was showing, so no later callback reaches it.
        onPasswordEnter = null;
    }

    /**
     * Does nothing unless showing. The removal waits 150 ms on a separate thread, but the CANCEL
     * callback and listener clearing happen immediately, before the window disappears, and
     * isShowing stays true until the removal thread finishes.
     */
    public void closeSelf(){
        if (isShowing) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(150);
                        windowManager.removeView(abstractView);
                        isShowing = false;
                    } catch (Exception e) {
                        Log.i(Tag, e.toString());
                    }
                }
            }).start();

            if (onPasswordEnter != null) {
                onPasswordEnter.onPassword(new PasswordStatus("", PasswordStatus.CANCEL));
            }
            onPasswordEnter = null;
        }
    }

    /**
     * Empty here; onInit calls it when disableView was requested before the view was ready.
     */
    public void disableEnter() {
    }

    public void notMatchPasswords() {
    }

    /**
     * If addView throws, the error is logged and isShowing stays false, so close will not try to
     * remove the view.
     */
    public void show() {
        try {
            windowManager.addView(abstractView, params);
            isShowing = true;
        } catch (Exception e) {
            Log.i(Tag, e.toString());
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * Null until the main-thread attach step in init has run.
     */
    public View getBlockedView() {
        return blockedView;
    }

    public WindowManager getWindowManager() {
        return windowManager;
    }


    interface onViewReady {
        void onReady(View view);
    }

    public void setOnPasswordEnter(OnPasswordEnter onPasswordEnter) {
        this.onPasswordEnter = onPasswordEnter;
    }

    public interface OnPasswordEnter {
        void onPassword(PasswordStatus passwordStatus);
    }
}
