/*
 * Each constant is one hot-sheet event kind. It pairs a display string, the timestamp field that
 * records when the event happened, and, for some kinds, a standard status. getFilter builds a
 * search filter string from a constant, a time frame, property types and locations. It formats the
 * frame's time as one end of a range on that timestamp field, with the other end empty, and passes
 * everything to FilterBuilder. Only Expired also filters by status, keeping the property statuses
 * whose standard status matches its own. Fields, selected MLS ids and statuses all come from the
 * application's DataManager.
 */
package com.rentalio.flexmls.hotsheet;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.DataManager;
import com.rentalio.flexmls.api.Field;
import com.rentalio.flexmls.api.FilterBuilder;
import com.rentalio.flexmls.api.ListField;
import com.rentalio.flexmls.api.PropertyType;
import com.rentalio.flexmls.api.StandardFieldName;
import com.rentalio.flexmls.api.StandardStatusName;
import com.rentalio.flexmls.common.LocationItemHolder;
import com.rentalio.flexmls.util.GeneralUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public enum HotSheetEvent {

    New(
        R.string.hot_sheet_new,
        StandardFieldName.OriginalOnMarketTimestamp,
        null
    ),
    PriceChange(
        R.string.hot_sheet_price_change,
        StandardFieldName.PriceChangeTimestamp,
        null
    ),
    BackOnMarket(
        R.string.hot_sheet_back_on_market,
        StandardFieldName.BackOnMarketTimestamp,
        null
    ),
    Closed(
        R.string.hot_sheet_closed,
        StandardFieldName.ClosedTimestamp,
        StandardStatusName.Closed
    ),
    Pending(
        R.string.hot_sheet_pending,
        StandardFieldName.PendingTimestamp,
        StandardStatusName.Pending
    ),
    Expired(
        R.string.hot_sheet_expired,
        StandardFieldName.ExpiredTimestamp,
        StandardStatusName.Expired
    ),
    WithDrawn(
        R.string.hot_sheet_withdrawn,
        StandardFieldName.WithdrawnTimestamp,
        StandardStatusName.Withdrawn
    ),
    Cancelled(
        R.string.hot_sheet_cancelled,
        StandardFieldName.CanceledTimestamp,
        StandardStatusName.Canceled
    ),
    Contingent(
        R.string.hot_sheet_contingent,
        StandardFieldName.ContingentTimestamp,
        null
    );

    private static final String LOG_TAG = GeneralUtil.logTagForClass(HotSheetEvent.class);

    /**
     * Looked up in DataManager by the enum constant's name, so each name must match a known field
     * name.
     */
    private final StandardFieldName timestampFieldName;
    /**
     * Null for New, PriceChange, BackOnMarket and Contingent; within this enum only Expired's
     * value is read.
     */
    private StandardStatusName standardStatusName;
    private int nameResourceId;

    HotSheetEvent(int nameResourceId, StandardFieldName timestampFieldName, StandardStatusName standardStatusName) {

        this.nameResourceId = nameResourceId;
        this.standardStatusName = standardStatusName;
        this.timestampFieldName = timestampFieldName;
    }

    public String getFilter(HotSheetTimeFrame timeFrame, List<PropertyType> libPropertyTypes, LocationItemHolder libLocationItemHolder) {

        DataManager dm = FlexMlsApplication.getInstance().getDataManager();
        FilterBuilder fBuilder;

        //Time Range
        Calendar cal = timeFrame.getTime();
        // The Z pattern writes a numeric offset such as -0500, and using the calendar's own zone
        // keeps the clock time and offset consistent with the frame.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        sdf.setTimeZone(cal.getTimeZone());
        String date = sdf.format(cal.getTime());

        Field field = dm.getField(timestampFieldName.name());
        FilterBuilder.RangeField timeField = new FilterBuilder.RangeField("AND", field, date, "");

        List<FilterBuilder.RangeField> fields = new LinkedList<FilterBuilder.RangeField>();
        fields.add(timeField);

        //Build filter string
        fBuilder = new FilterBuilder();
        fBuilder.setMlsIds(dm.getSelectedMlsIds());
        // Of the constants with a status name, only Expired adds a status restriction; Closed,
        // Pending and the others filter on the timestamp alone.
        if (this.equals(Expired)) {
            List<ListField> statuses = fetchAllExpiredStatuses();
            // The value returned by build() is ignored; the result is read afterward through
            // getSearchFilter.
            fBuilder.setPropertyTypes(libPropertyTypes).setStatus(statuses).setLocations(libLocationItemHolder.getLocationItems()).setRangeFields(fields).build();
        } else {
            fBuilder.setPropertyTypes(libPropertyTypes).setLocations(libLocationItemHolder.getLocationItems()).setRangeFields(fields).build();
        }

        return fBuilder.getSearchFilter();
    }

    private List<ListField> fetchAllExpiredStatuses() {
        List<ListField> statuses = FlexMlsApplication.getInstance().getDataManager().getPropertyStatuses();

        // Removing through the ListIterator avoids the ConcurrentModificationException that
        // removal inside a for-each loop would throw.
        ListIterator<ListField> iter = statuses.listIterator();
        while (iter.hasNext()) {
            ListField status = iter.next();
            // Compares against the enum's name, "Expired"; if no status matches, an empty list is
            // passed to setStatus.
            if (!Expired.getStandardStatusName().name().equals(status.getStandardStatus())) {
                iter.remove();
            }
        }
        return statuses;
    }

    public String getLocalizedName() {
        // Resolved on every call, so the text follows the application context's current resources.
        return FlexMlsApplication.getInstance().getContext().getString(nameResourceId);
    }

    public StandardFieldName getTimestampFieldName() {
        return timestampFieldName;
    }

    public StandardStatusName getStandardStatusName() {
        return standardStatusName;
    }
}
