/*
 * Decides whether to show the trial notice by combining the paid flag and the remaining trial
 * time, both taken as LiveData from the stored app settings. isShowTrial loads those two sources
 * if needed and wraps them in a MediatorLiveData. That mediator emits true only when the app is
 * unpaid, utils.Utils.isActiveTrial accepts the time and the accessibility service is enabled.
 */
package com.mw.applockerblocker.viewModel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.mw.applockerblocker.services.accessibility.AccessibilityHelper;
import com.mw.applockerblocker.storage.ManageAppSettings;
import com.mw.applockerblocker.storage.Storage;

public class TrialViewModel extends AndroidViewModel {

    ManageAppSettings settings = Storage.getManageAppSettings(getApplication());
    MutableLiveData<Boolean> isPaid, isShowTrial;
    MutableLiveData<Integer> trialTime;

    public TrialViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<Boolean> getIsPaid() {
        if (isPaid == null) isPaid = settings.isPaid();
        return isPaid;
    }

    public MutableLiveData<Integer> getTrialTime() {
        if (trialTime == null) trialTime = settings.getTrialTime();
        return trialTime;
    }

    public MutableLiveData<Boolean> isShowTrial()
    {
        // Both sources must exist before the mediator below captures them.
        if (isPaid == null) getIsPaid();
        if (trialTime == null) getTrialTime();

        if (isShowTrial == null) isShowTrial = new FilterLiveData(isPaid, trialTime);
        return isShowTrial;
    }

    /**
     * The accessibility check is read only when one of the two sources emits, so toggling the
     * service on its own does not change the value. The && short-circuits, so a paid state skips
     * the trial and service checks.
     */
    class FilterLiveData extends MediatorLiveData<Boolean>
    {
        public FilterLiveData(MutableLiveData<Boolean> isPaid, MutableLiveData<Integer> trialTime)
        {
            addSource(isPaid, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean paid) {
                    setValue(!paid && com.mw.applockerblocker.utils.Utils.isActiveTrial(trialTime.getValue()) && AccessibilityHelper.getInstance().isAccessibilityServiceEnabled(getApplication().getApplicationContext()));
                }
            });

            addSource(trialTime, new Observer<Integer>() {
                @Override
                public void onChanged(Integer time) {
                    setValue(!isPaid.getValue() && com.mw.applockerblocker.utils.Utils.isActiveTrial(time) && AccessibilityHelper.getInstance().isAccessibilityServiceEnabled(getApplication().getApplicationContext()));
                }
            });
        }
    }

}
