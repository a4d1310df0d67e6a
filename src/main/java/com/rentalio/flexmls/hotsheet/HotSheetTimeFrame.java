package com.rentalio.flexmls.hotsheet;

import android.util.Log;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.Configuration;
import com.rentalio.flexmls.api.SystemInfo;
import com.rentalio.flexmls.util.GeneralUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;

/**
 * Each constant is a day offset from MLS-local midnight today. For example, OneDay at 15:00 gives
 * 00:00 of the previous day, which covers two calendar days. Constant order and names are both
 * persisted by HotSheetFragment.
 */
public enum HotSheetTimeFrame {
    Today(0, R.string.today),
    OneDay(-1, R.string.past_two_days),
    TwoDay(-2, R.string.past_three_days),
    SevenDay(-7, R.string.past_week);

    public static final String LOG_TAG = GeneralUtil.logTagForClass(HotSheetTimeFrame.class);
    private final int daysOffset;
    private final int nameResourceId;

    HotSheetTimeFrame(int daysOffset, int nameResourceId) {
        this.daysOffset = daysOffset;
        this.nameResourceId = nameResourceId;
    }

    public String getLocalizedName() {
        return FlexMlsApplication.getInstance().getMainActivity().getString(nameResourceId);
    }

    @Override
    public String toString() {
        return getLocalizedName();
    }

    /**
     * Returns the current time in the time zone of the MLS, or in device local time
     *   if the MLS configuration is not available.
     */
    private GregorianCalendar getMlsCalendar() {
        // Default to device local time
        GregorianCalendar toRet = new GregorianCalendar();

        // See if system info has a time zone in the configuration
        SystemInfo systemInfo = FlexMlsApplication.getInstance().getDataManager().getSystemInfo();
        if (systemInfo != null && systemInfo.getConfiguration() != null) {
            Configuration config = systemInfo.getConfiguration();
            // Offset and id only, so this zone applies no daylight saving rules. The result is
            // always the fixed raw offset.
            SimpleTimeZone mlsTimeZone =
                    new SimpleTimeZone(config.getTimeZoneOffsetMillis(), config.getTimeZoneId());
            toRet = new GregorianCalendar(mlsTimeZone);
        } else {
            Log.e(LOG_TAG, "Error establishing MLS-local time, defaulting to device local time");
        }

        return toRet;
    }

    private void setCalendarToMidnight(GregorianCalendar calendar) {
        // Both hour fields are cleared so that a stale 12-hour HOUR value cannot win over
        // HOUR_OF_DAY when the calendar recomputes.
        calendar.clear(Calendar.HOUR);
        calendar.clear(Calendar.HOUR_OF_DAY);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    private GregorianCalendar getMlsCalendarWithTimeFrameApplied() {
        // Midnight is set before the offset is added, so every frame starts at the beginning of a
        // day. add carries across month and year boundaries.
        GregorianCalendar toRet = getMlsCalendar();
        // First blank out the hours, minutes
        setCalendarToMidnight(toRet);
        // Next change the day so that it is as of the offset
        toRet.add(Calendar.DAY_OF_YEAR, daysOffset);
        return toRet;
    }

    /**
     * Returns the specific time frame requested, including a date-time
     *   based off the current MLS time & zone.
     */
    public Calendar getTime() {
        // A new calendar is built on every call, so the result reflects the time of the call.
        return getMlsCalendarWithTimeFrameApplied();
    }
}
