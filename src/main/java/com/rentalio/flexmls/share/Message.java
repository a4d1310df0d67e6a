/*
 * Holds a share subject and body, and builds them from a listing and a link. Both builders use the
 * listing's first address line as the subject. The plain builder lists both address lines and the
 * URI; the referrer builder names the agent from cached system info, or writes "Your agent" when
 * none is loaded.
 */
package com.rentalio.flexmls.share;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.api.Listing;
import com.rentalio.flexmls.api.SystemInfo;

public class Message {

    private String subject;
    private String text;

    public Message() {}

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public static Message buildMessage(final String uri, final Listing listing) {
        Message message = new Message();

        message.setSubject(listing.getAddressLineOne());
        // Example: "1 Main St", "Springfield" and URI "u" give the three-line text "1 Main
        // St\nSpringfield\nu".
        message.setText(
                String.format("%s\n%s\n%s",
                                listing.getAddressLineOne(),
                                listing.getAddressLineTwo(),
                                uri));

        return message;
    }

    public static Message buildMessageWithReferrer(final String uri, final Listing listing) {
        Message message = new Message();

        message.setSubject(listing.getAddressLineOne());
        SystemInfo systemInfo = FlexMlsApplication.getInstance().getDataManager().getSystemInfo();
        // System info can be null before the data manager has loaded it, and then the generic
        // fallback name is used.
        String agentName = systemInfo == null ? "Your agent" : systemInfo.getName();
        message.setText(String.format("%s has found a property you may be interested in.\n %s",
                                      agentName, uri));

        return message;
    }
}
