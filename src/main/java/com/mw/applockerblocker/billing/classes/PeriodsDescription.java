/*
 * Maps billing period codes in ISO 8601 duration form to a display suffix and a length in months.
 * The constructor fills a fixed list of four entries from string resources. getPeriodDescription
 * finds one of them by linear search.
 */
package com.mw.applockerblocker.billing.classes;

import android.content.Context;

import com.mw.applockerblocker.R;

import java.util.ArrayList;
import java.util.List;

public class PeriodsDescription {
    private List<Period> periodsDescription = new ArrayList<>();

    /**
     * Each description is the resource text with a slash in front of it. P1Y is stored as 12
     * months, so all four entries use the same unit.
     */
    public PeriodsDescription(Context context){
        periodsDescription.add(new Period("P1M", "/" + context.getString(R.string.one_month_subscription),1));
        periodsDescription.add(new Period("P3M", "/" + context.getString(R.string.three_month_subscription),3));
        periodsDescription.add(new Period("P6M", "/" + context.getString(R.string.six_month_subscription),6));
        periodsDescription.add(new Period("P1Y", "/" + context.getString(R.string.year_subscription),12));
    }

    /**
     * Uses equals, so the match is exact and case-sensitive. For example, "P1Y" returns the
     * 12-month entry, while "p1y" or an unknown code falls through to null, which callers must
     * handle.
     */
    public Period getPeriodDescription(String gPeriod){
        for(Period period : periodsDescription){
            if(period.getGPeriod().equals(gPeriod))
                return period;
        }
        return null;
    }

    public class Period{
        String gPeriod;
        String description;
        int months;

        public Period(String description, int months) {
            this.description = description;
            this.months = months;
        }

        public Period(String gPeriod, String description, int months) {
            this.gPeriod = gPeriod;
            this.description = description;
            this.months = months;
        }

        public String getDescription() {
            return description;
        }

        public String getGPeriod() {
            return gPeriod;
        }

        public int getMonths() {
            return months;
        }
    }
}
