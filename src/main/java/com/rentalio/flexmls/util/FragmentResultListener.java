package com.rentalio.flexmls.util;

import android.content.Intent;

/**
 * Callback for results passed back from fragments, using typed enums in place of int codes.
 */
public interface FragmentResultListener {

    public void onFragmentResult(RequestCode requestCode, ResultCode resultCode, Intent data);

    public enum ResultCode {
        OK,
        NO,
        CANCEL,

        // Good for Saved Listing Indications
        SUCCESS,
        ERROR,

        //Edit Listing
        LISTING_SELECTED,
        LISTING_DESELECTED,
        LISTING_REMOVED
    }

    /**
     * Identifies which request a result answers. The listener matches on these constants.
     */
    public enum RequestCode {
        CHANGE_FILTER,
        ADD_FILTER_FIELD,
        CONFIRM_FILTER_RESET,
        CONFIRM_CLEAR_SELECTION,
        RENAME,
        LISTING_ACTION,
        MARK_MESSAGE_READ,
        MESSAGE_SENT_RESULT,
        MESSAGE_READ_ALL,
        GET_CONTACT, // Select existing contact(s).
        NEW_CONTACT, // New contact.
        UPDATE_CONTACT,
        GET_MEMBER, // Select a member (Recipient).
        GET_OFFICE, // Select an office (Recipient).
        GET_RESPONSE
    }
}
