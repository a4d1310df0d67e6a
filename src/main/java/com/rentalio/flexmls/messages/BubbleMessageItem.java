/*
 * Binds one message to a chat-bubble row, choosing side and colours by whether the signed-in user
 * sent it. Like BasicMessageItem it caches child views in a ViewHolder on the row's tag and strips
 * HTML comments from the body, but it renders the rest as HTML. On every bind it reads the user
 * session from the application's data manager to compare sender ids and to build the user's own
 * initials.
 */
package com.rentalio.flexmls.messages;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.Message;
import com.rentalio.flexmls.api.UserSession;
import com.rentalio.flexmls.util.DateUtil;
import com.rentalio.flexmls.util.GeneralUtil;

import java.util.Date;

public class BubbleMessageItem implements MessageItem
{
    private static final String LOG_TAG = GeneralUtil.logTagForClass(BubbleMessageItem.class);

    private Message message;


    public BubbleMessageItem(Message message)
    {
        this.message = message;
    }


    @Override
    public int getViewType()
    {
        // Reports the same ordinal as BasicMessageItem, the only Type constant, so the adapter
        // treats both as one view type.
        return Type.BasicMessageItem.ordinal();
    }


    @Override
    public View getView(Context context, View convertView)
    {
        BubbleMessageItem.ViewHolder viewHolder;

        if (convertView.getTag() == null)
        {
            viewHolder = new BubbleMessageItem.ViewHolder();
            viewHolder.messageBlock = (ViewGroup)convertView.findViewById(R.id.message_block);
            viewHolder.senderName = (TextView)convertView.findViewById(R.id.sender_name);
            viewHolder.participantInitialsLeft = (TextView)convertView.findViewById(R.id.participant_initials_left);
            viewHolder.participantInitialsRight = (TextView)convertView.findViewById(R.id.participant_initials_right);
            viewHolder.dateText = (TextView)convertView.findViewById(R.id.date_text);
            viewHolder.bodyText = (TextView)convertView.findViewById(R.id.content_text);

            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (BubbleMessageItem.ViewHolder)convertView.getTag();
        }

        Date d = DateUtil.parse(message.getCreatedTimestamp(), "yyyy-MM-dd'T'HH:mm:ssZ");
        // Uses message_time_pattern rather than the date_pattern that BasicMessageItem uses.
        viewHolder.dateText.setText(DateUtil.format(d, context.getString(R.string.message_time_pattern)));

        Message.Participant participant = message.getSender();
        // Stays empty when there is no sender, and the initials below are then built from the
        // empty string.
        String senderName = "";

        if (participant != null)
        {
            senderName = participant.getName();
            viewHolder.senderName.setText(senderName);
        }

        String bodyString = message.getBody().replaceAll(MessageItem.HTML_COMMENT_PATTERN, "");
        // Html.fromHtml turns any markup left after stripping comments into styled text.
        viewHolder.bodyText.setText(Html.fromHtml(bodyString));

        // The session supplies both the id compared with the sender id and the name parts for the
        // user's own initials.
        UserSession userSession = FlexMlsApplication.getInstance().getDataManager().getUserSession();
        Resources res = context.getResources();

        // Messages sent by the current user show their initials on the right
        if (userSession.getId().equals(message.getSenderId()))
        {
            viewHolder.participantInitialsLeft.setVisibility(View.GONE);
            viewHolder.participantInitialsRight.setVisibility(View.VISIBLE);
            String participantInitials = GeneralUtil.getInitials(
                    userSession.getFirstName(), userSession.getLastName(), userSession.getName());
            viewHolder.messageBlock.setBackgroundColor(res.getColor(R.color.blue));
            viewHolder.bodyText.setTextColor(res.getColor(R.color.text_white));
            viewHolder.participantInitialsRight.setText(participantInitials);
        }
        else
        {
            // Other senders get left-hand initials and a light gray bubble with black text. Both
            // branches set both sides' visibility, so a recycled row does not keep the other
            // side's initials showing.
            viewHolder.participantInitialsRight.setVisibility(View.GONE);
            viewHolder.participantInitialsLeft.setVisibility(View.VISIBLE);
            viewHolder.messageBlock.setBackgroundColor(res.getColor(R.color.gray92));
            viewHolder.bodyText.setTextColor(res.getColor(R.color.text_black));

            // Only the first two space-separated words are used, so "Mary Ann Lee" gives Mary and
            // Ann. A one-word name, or the empty string (which split returns as a single element),
            // goes in as the full name instead.
            String[] nameParts = senderName.split(" ");
            if (nameParts.length > 1)
                viewHolder.participantInitialsLeft.setText(GeneralUtil.getInitials(nameParts[0], nameParts[1], null));
            else
                viewHolder.participantInitialsLeft.setText(GeneralUtil.getInitials(null, null, senderName));
        }

        return convertView;
    }


    @Override
    public Message getMessage()
    {
        return message;
    }

    public static class ViewHolder
    {
        ViewGroup messageBlock;

        TextView senderName;

        TextView participantInitialsLeft;

        TextView participantInitialsRight;

        TextView dateText;

        TextView bodyText;
    }
}
