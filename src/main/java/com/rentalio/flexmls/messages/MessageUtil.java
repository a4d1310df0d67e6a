/*
 * Opens the contacts chooser dialog with the given fragment as its target, using the GET_CONTACT
 * request code's ordinal.
 */
package com.rentalio.flexmls.messages;

import android.support.v4.app.Fragment;

import com.rentalio.flexmls.contacts.ContactsChooserDialogFragment;
import com.rentalio.flexmls.util.FragmentResultListener;

public class MessageUtil
{
    public static void getContact(Fragment fragment)
    {
        ContactsChooserDialogFragment.newInstance().setTargetFragAndShow(fragment, FragmentResultListener.RequestCode.GET_CONTACT.ordinal());
    }

}
