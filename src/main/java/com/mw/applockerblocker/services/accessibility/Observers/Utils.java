/*
 * Merges directly managed apps and the tags of conditions that are both active and working into
 * one map from package to status. The result is empty when the overall flag is off, or when both
 * the apps flag and the conditions flag are off.
 */
package com.mw.applockerblocker.services.accessibility.Observers;

import com.mw.applockerblocker.viewModel.classes.Conditions;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Utils {
    public static Map<String, Integer> getObservingTags(boolean isWorking,
                                                        boolean isAppsWorking,
                                                        boolean isConditionsWorking,
                                                        Map<String, Integer> managedApps,
                                                        List<Conditions> managedConditions) {
        Map<String, Integer> result = new LinkedHashMap<>();
        if(!isWorking)
            return new LinkedHashMap<>();
        if(isAppsWorking || isConditionsWorking){
            if(isAppsWorking){
                result.putAll(managedApps);
            }
            // Conditions only fill in tags that are not yet present, so a managed app's own status
            // wins. Between conditions, the first in list order wins, e.g. a tag in two conditions
            // gets the blocked type of the earlier one.
            if(isConditionsWorking && managedConditions != null){
                for(Conditions c : managedConditions){
                    if(c.isActive() && c.getIsWorking()){
                        for(String tag : c.getTags()){
                            if(!result.containsKey(tag))
                                result.put(tag, c.getBlockedType());
                        }
                    }
                }
            }
        }
        else
            return new LinkedHashMap<>();
        return result;
    }
}
