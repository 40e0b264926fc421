/*
 * Chooses, labels and shows the lock or block overlay windows, and turns what the user enters into
 * PasswordStatus reports for one optional listener. showBlock first checks the paid flag and trial
 * time from ManageAppSettings and, when neither holds, opens NoSubscriptionActivity instead of a
 * window. Otherwise it picks a window type from the settings, sets its texts through
 * setTextBlocked or setTextLocked, and checks each entry against the stored password. showSet runs
 * a two-entry setup that saves a new password and lock type. The wrong-entry counter and the
 * pending first setup entry live in fields, so they carry across calls on the same instance.
 */
package com.mw.applockerblocker.activities.ui.blockWindows;

import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import com.mw.applockerblocker.R;
import com.mw.applockerblocker.activities.ui.blockWindows.blockWindows.BlockWindow;
import com.mw.applockerblocker.activities.ui.blockWindows.blockWindows.ErrorWindow;
import com.mw.applockerblocker.activities.ui.blockWindows.blockWindows.PasswordWindow;
import com.mw.applockerblocker.activities.ui.blockWindows.blockWindows.PatternWindow;
import com.mw.applockerblocker.activities.ui.blockWindows.blockWindows.PinWindow;
import com.mw.applockerblocker.activities.ui.blockWindows.classes.AbstractWindow;
import com.mw.applockerblocker.activities.ui.blockWindows.classes.PasswordStatus;
import com.mw.applockerblocker.billing.NoSubscriptionActivity;
import com.mw.applockerblocker.storage.ManageAppSettings;
import com.mw.applockerblocker.utils.Utils;
import com.mw.applockerblocker.viewModel.classes.BlockedType;

public class BlockManager {


    Context context;
    /**
     * Window manager of the window most recently built by showBlock; showSet does not update it,
     * and it stays null until showBlock has run.
     */
    WindowManager windowManager;

    /**
     * Optional listener; every call site checks it for null, so leaving it unset just drops the
     * reports.
     */
    private OnPassword onPassword;

    /**
     * First entry of a password setup, kept between the two showSet windows; null means the next
     * entry is a first entry.
     */
    String lastPassword;

    /**
     * Wrong entries counted across every showBlock window of this instance, since showBlock never
     * resets it; -1 marks that the attempts limit was reached and stops further counting.
     */
    int passwordAttempts = 0;

    String Tag = "LockNBlock_BlockManager";
    ManageAppSettings manager;

    public BlockManager(Context context, ManageAppSettings manager) {
        this.context = context;
        this.manager = manager;
        passwordAttempts = 0;
    }


    // Window types: 0 pattern, 1 pin, 2 password, 3 block, anything else error
    private AbstractWindow getBlockWindow(int type, boolean isSystemAlert,  boolean isPaidUser, int timeStartExpire) {
        // isSystemAlert, isPaidUser and timeStartExpire go unchanged to the chosen window's
        // constructor; showSet passes false, true and 0.
        if (type == 2) {
            return  new PasswordWindow(context, isSystemAlert, isPaidUser, timeStartExpire);
        } else if (type == 0) {
            return new PatternWindow(context, isSystemAlert, isPaidUser, timeStartExpire);
        } else if (type == 1) {
            return new PinWindow(context, isSystemAlert, isPaidUser, timeStartExpire);
        } else if (type == 3) {
            return new BlockWindow(context, isSystemAlert, isPaidUser, timeStartExpire);
        } else {
            return new ErrorWindow(context, isSystemAlert, isPaidUser, timeStartExpire);
        }
    }




    /**
     * Replaces the app_pkg placeholder in the_process_stopped with the package name, so pkg
     * "com.example.game" appears in the message in its place; other types keep the layout's own
     * text.
     */
    private void setTextBlocked(AbstractWindow window, int type, String selectedPackage) {
        // Only the error message window (type 4) shows the package name
        if (type == 4) {
            String text = context.getString(R.string.the_process_stopped).replace("app_pkg", selectedPackage );
            window.setText(text);
        }

    }

    /**
     * attemptsLimit wins over every other flag; after it, type 2 gets password wording, 0 pattern
     * wording and any other value pin wording. badPassword only replaces the message, so a title
     * set by an earlier call stays, and isRepeat only matters while isSetting is true. Example:
     * type 1, isSetting true and isRepeat true give title setup_pin and message repeat_pin.
     */
    private void setTextLocked(AbstractWindow window, int type, boolean isSetting, boolean isRepeat,
                               boolean badPassword, boolean attemptsLimit)
    {
        if (attemptsLimit) {
            String text = context.getString(R.string.attempts_limit);
            window.setText(text);
        } else if (type == 2) {

            if (badPassword) {
                window.setText(context.getResources().getString(R.string.incorrect_password));
            } else {
                if (!isSetting) {
                    window.setTitle(context.getResources().getString(R.string.enter_password));
                    window.setText(context.getResources().getString(R.string.enter_your_password));
                } else {
                    window.setTitle(context.getResources().getString(R.string.setup_password));
                    if (!isRepeat) {
                        window.setText(context.getResources().getString(R.string.setup_password));
                    } else {
                        window.setText(context.getResources().getString(R.string.repeat_password));
                    }
                }
            }

        } else if (type == 0) {
            if (badPassword) {
                window.setText(context.getResources().getString(R.string.incorrect_pattern));
            } else {
                if (!isSetting) {
                    window.setTitle(context.getResources().getString(R.string.draw_patterm));
                    window.setText(context.getResources().getString(R.string.draw_your_pattern));
                } else {
                    window.setTitle(context.getResources().getString(R.string.setup_pattern));
                    if (!isRepeat) {
                        window.setText(context.getResources().getString(R.string.setup_pattern));
                    } else {
                        window.setText(context.getResources().getString(R.string.redraw_pattern));
                    }
                }
            }


        } else {
            if (badPassword) {
                window.setText(context.getResources().getString(R.string.incorrect_pin));
            } else {
                if (!isSetting) {
                    window.setTitle(context.getResources().getString(R.string.enter_pin));
                    window.setText(context.getResources().getString(R.string.enter_your_pin));
                } else {
                    window.setTitle(context.getResources().getString(R.string.setup_pin));
                    if (!isRepeat) {
                        window.setText(context.getResources().getString(R.string.setup_pin));
                    } else {
                        window.setText(context.getResources().getString(R.string.repeat_pin));
                    }
                }
            }
        }
    }


    public WindowManager getWindowManager() {
        return windowManager;
    }

    public void setOnPassword(OnPassword onPassword) {
        this.onPassword =  onPassword;
    }


    /**
     * type is compared with BlockedType.PROTECTED to choose lock or block settings; isAppSelect
     * becomes the window's isSystemAlert flag, pkg is used only by the error text, hideToolbar
     * true skips the lockout check and forceShow true skips the subscription check.
     */
    public void showBlock(int type, boolean isAppSelect, String pkg, boolean hideToolbar, boolean forceShow) {

        // Without a paid flag or an active trial, and unless forced, no window is shown: the
        // subscription screen opens and the listener gets NO_SUBSCRIPTION with an empty password.
        if (!manager.isPaid().getValue() && !Utils.isActiveTrial(manager.getTrialTime().getValue()) && !forceShow) {
            Intent intent = new Intent(context, NoSubscriptionActivity.class);
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("textType", Utils.isExpiredLessThreeWeeks(manager.getTrialTime().getValue()) ? NoSubscriptionActivity.Type.IS_TRIAL_EXPIRED : NoSubscriptionActivity.Type.NO_SUBSCRIPTION);
            context.startActivity(intent);
            if (onPassword != null) {
                onPassword.onPassword(new PasswordStatus("", PasswordStatus.NO_SUBSCRIPTION));
            }
            return;
        }

        // Type 2 uses the configured lock window, everything else the block window
        int windowType = type == BlockedType.PROTECTED ? manager.getLockWindowType().getValue() : manager.getBlockWindowType().getValue();
        AbstractWindow window = getBlockWindow(windowType, isAppSelect, manager.isPaid().getValue(), manager.getTrialTime().getValue());
        // Kept so getWindowManager can hand it out after the window is built.
        windowManager = window.getWindowManager();

        // Block and error windows get only the blocked text; every other type gets lock prompts.
        if (windowType == 3 || windowType == 4) {
            setTextBlocked(window, manager.getBlockWindowType().getValue(), pkg);

        } else {

            // Example: locked time 1000 and limit lock time 300; a window opened at 1200 shows the
            // attempts-limit text with its view disabled, one opened at 1300 or later shows the
            // normal prompt. hideToolbar true always gives the normal prompt.
            if (manager.getLockedTime().getValue() + manager.getPasswordLimitLockTime().getValue() > Utils.GetUnixTime() && !hideToolbar) {
                setTextLocked(window, manager.getLockWindowType().getValue(), false, false, false, true);
                window.disableView();
            } else {
                setTextLocked(window, manager.getLockWindowType().getValue(), false, false, false, false );
            }

        }


        window.setOnPasswordEnter(new AbstractWindow.OnPasswordEnter() {
            @Override
            public void onPassword(PasswordStatus status) {

                 // Only ENTERED carries a password to check; every other status goes to the else
                 // branch.
                 if (status.getStatus() == PasswordStatus.ENTERED) {

                     // On a match the listener hears IS_MATCH before the window closes.
                     if (status.getPassword().equals(manager.getPassword().getValue())) {

                         if (onPassword != null) {
                             onPassword.onPassword(new PasswordStatus(status.getPassword(), PasswordStatus.IS_MATCH));
                         }

                         window.close();
                     } else {
                         if (!status.getPassword().equals(manager.getPassword().getValue())) {
                             // badPassword true swaps the message for the incorrect-entry text and
                             // keeps the title.
                             setTextLocked(window, manager.getLockWindowType().getValue(), false, false, true, false );

                             if (onPassword != null) {
                                 onPassword.onPassword(new PasswordStatus(status.getPassword(), PasswordStatus.NOT_MATCH));
                             }

                             // -1 is left alone, so once the limit has fired the count stops
                             // growing and, for positive settings, neither check below fires
                             // again.
                             if (passwordAttempts != -1) {
                                 passwordAttempts++;
                             }

                             int countPhotoAttempt = manager.getHistoryTakePhotosPasswordAttempts().getValue();
                             int attempts = manager.getPasswordAttemptsLimit().getValue();


                             // A setting of 0 turns this off; equality rather than >= makes it
                             // fire once, on exactly the countPhotoAttempt-th wrong entry.
                             if (countPhotoAttempt != 0 && passwordAttempts == countPhotoAttempt) {
                                 if (onPassword != null) {
                                     onPassword.onPassword(new PasswordStatus(status.getPassword(), PasswordStatus.PHOTO_ATTEMPTS_LIMIT));
                                 }
                             }


                             // A limit of 0 turns lockout off. Example: limit 3, photo count 2;
                             // the second wrong entry sends PHOTO_ATTEMPTS_LIMIT, the third stores
                             // the current time as locked time, shows the limit text, disables
                             // entry and sends ATTEMPTS_LIMIT, and the stored time makes later
                             // windows open locked.
                             if (attempts != 0 && passwordAttempts >= attempts) {
                                 manager.setLockedTime(Utils.GetUnixTime());
                                 setTextLocked(window, manager.getLockWindowType().getValue(), false, false, false, true );
                                 window.disableEnter();
                                 passwordAttempts = -1;
                                 if (onPassword != null) {
                                     onPassword.onPassword(new PasswordStatus(status.getPassword(), PasswordStatus.ATTEMPTS_LIMIT));
                                 }
                             }

                         }

                     }

                 } else {
                     // Any other status, such as CANCEL, is passed on with an empty password.
                     if (onPassword != null) {
                         onPassword.onPassword(new PasswordStatus("", status.getStatus()));
                     }
                 }

            }
        });

        window.show();
    }


    /**
     * The first ENTERED value is kept in lastPassword and a fresh window opens through a recursive
     * showSet call, now with repeat wording because lastPassword is set. A mismatch on the second
     * entry shows the error in the same window and keeps the first entry, so the next try is
     * compared with it again. Example: 1234 then 1243 shows incorrect_pin; a further 1234 saves.
     */
    public void showSet(int type) {
        AbstractWindow window = getBlockWindow(type, false, true, 0);

        setTextLocked(window, type, true, lastPassword != null, false, false);

        window.setOnPasswordEnter(new AbstractWindow.OnPasswordEnter() {
            @Override
            public void onPassword(PasswordStatus status) {

                if (status.getStatus() == PasswordStatus.ENTERED) {

                    if (lastPassword == null) {
                        lastPassword = status.getPassword();
                        // The first window is closed before the repeat window opens.
                        window.close();
                        showSet(type);

                    } else {
                        if (lastPassword.equals(status.getPassword())) {

                            manager.setLockWindowType(type);
                            manager.setPassword(lastPassword);
                            // A later setup on this manager starts over with a first entry.
                            lastPassword = null;
                            window.close();

                        } else {

                            setTextLocked(window, type, true, true, true, false);
                        }
                    }
                } else if (status.getStatus() == PasswordStatus.CANCEL) {
                    // Cancel at either step drops the first entry, so the next showSet starts
                    // over; statuses other than ENTERED and CANCEL are ignored.
                    if (onPassword != null) {
                        onPassword.onPassword(new PasswordStatus(status.getPassword(), PasswordStatus.CANCEL));
                    }
                    lastPassword = null;
                }

            }
        });

        window.show();
    }


    /**
     * Receiver for the status reports, set through setOnPassword.
     */
    public interface OnPassword {
        void onPassword(PasswordStatus status);
    }
}
