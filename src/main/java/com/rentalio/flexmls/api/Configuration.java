package com.rentalio.flexmls.api;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.util.FlurryEvent;
import com.rentalio.flexmls.util.FlurryUtil;
import com.google.common.collect.ImmutableMap;
import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * This contains the user configuration information.
 */
public class Configuration {

    @SerializedName("TimeZone")
    private String timeZone;
    @SerializedName("TimeZoneOffset")
    private String timeZoneOffset;
    @SerializedName("TimeZoneAbbreviation")
    private String timeZoneAbbreviation;
    @SerializedName("IdxDisclaimer")
    private String idxDisclaimer;
    @SerializedName("IdxDisclaimerTextOnly")
    private String idxDisclaimerTextOnly;
    @SerializedName("IdxLogo")
    private String idxLogo;
    @SerializedName("IdxLogoSmall")
    private String idxLogoSmall;
    @SerializedName("MapDefaultExtent")
    private MapDefaultExtent mapDefaultExtent;
    @SerializedName("CurrencyType")
    private String currencyType;
    @SerializedName("NewSearchOnPortalWithoutIdx")
    private boolean newSearchOnPortalWithoutIdx;

    /**
     * Get the timezone.
     */
    public String getTimeZone() {
        return timeZone;
    }

    /**
     * Get the timezone offset for the user.
     *
     * Please note: The timezone offset is expected to be in the format: -0000 or +0000 where the
     * the first two digits are the number of hours and the second two digits are the number of
     * minutes. The code converts this to an int. If the value fails to convert, the timezone is set
     * to that of the device to render the information as accurately as possible.
     *
     * In the event a mls uses another format that won't convert to an int, this method may need to
     * be updated.
     */
    public String getTimeZoneOffset() {
        return timeZoneOffset;
    }

    /**
     * Get the timezone offset in milliseconds
     */
    public int getTimeZoneOffsetMillis() {
        // The device's raw zone offset, ignoring daylight saving, is used if parsing fails.
        int hourOffset = GregorianCalendar.getInstance().get(Calendar.ZONE_OFFSET) / (3600 * 1000);
        try {
            // The sign is kept and minutes are dropped by integer division, e.g. "+0200" gives 2
            // hours, or 7,200,000 ms, and "-0530" gives -5 hours.
            hourOffset = Integer.valueOf(String.valueOf(timeZoneOffset).replaceAll("\\+", "")) / 100;
        } catch (NumberFormatException e) {
            String mlsId = "";
            if (FlexMlsApplication.getInstance() != null &&
                FlexMlsApplication.getInstance().getDataManager() != null) {
                mlsId = FlexMlsApplication.getInstance().getDataManager().getDefaultMlsId();
            }
            ImmutableMap<String, String> params =
                    ImmutableMap.of("message",   "TimeZoneOffset cannot be converted to int",
                            "timeZoneOffset", String.valueOf(timeZoneOffset),
                            "timeZone",       String.valueOf(timeZone),
                            "mlsIds",         String.valueOf(mlsId));
            // A value that won't parse is logged with its MLS id, and the device offset is used
            // instead.
            FlurryUtil.logEvent(FlurryEvent.DATA_ANOMALY, params);
        }
        // hourOffset is either the converted value or the device's default.
        return hourOffset * 3600 * 1000;
    }

    /**
     * Builds a GMT timezone id from the timezoneOffset value. The actual abbreviation is not
     * known.
     */
    public String getTimeZoneId() {
        // Prefixes the raw offset, e.g. "-0700" gives "GMT-0700".
        return "GMT" + getTimeZoneOffset();
    }

    public String getTimeZoneAbbreviation() {
        return timeZoneAbbreviation;
    }

    public String getIdxDisclaimer() {
        return idxDisclaimer;
    }

    public String getIdxDisclaimerTextOnly() {
        return idxDisclaimerTextOnly;
    }

    public String getIdxLogo() {
        return idxLogo;
    }

    public String getIdxLogoSmall() {
        return idxLogoSmall;
    }

    public MapDefaultExtent getMapDefaultExtent() {
        return mapDefaultExtent;
    }

    public String getCurrencyType() {
        // Default to USD when no currency type was provided.
        if (currencyType == null) {
            // The default is written back into the field, so toString shows "USD" after this has
            // been called once.
            currencyType = "USD";
        }
        return currencyType;
    }

    /**
     * When the server omits the flag, it stays false.
     */
    public boolean isNewSearchOnPortalWithoutIdx() {
        return newSearchOnPortalWithoutIdx;
    }

    @Override
    public String toString() {
        return "Configuration{" +
                "timeZone='" + timeZone + '\'' +
                ", timeZoneOffset='" + timeZoneOffset + '\'' +
                ", timeZoneAbbreviation='" + timeZoneAbbreviation + '\'' +
                ", idxDisclaimer='" + idxDisclaimer + '\'' +
                ", idxDisclaimerTextOnly='" + idxDisclaimerTextOnly + '\'' +
                ", idxLogo='" + idxLogo + '\'' +
                ", idxLogoSmall='" + idxLogoSmall + '\'' +
                ", mapDefaultExtent=" + mapDefaultExtent +
                ", currencyType='" + currencyType + '\'' +
                ", newSearchOnPortalWithoutIdx=" + newSearchOnPortalWithoutIdx +
                '}';
    }
}
