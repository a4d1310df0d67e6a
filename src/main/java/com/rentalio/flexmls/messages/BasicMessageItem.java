/*
 * Binds one message to a list row, keeping a ViewHolder in the row's tag so recycled rows skip the
 * findViewById lookups. The row shows a thread-unread marker, sender name, reformatted date,
 * subject and body with HTML comments stripped.
 */
package com.rentalio.flexmls.messages;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.Message;
import com.rentalio.flexmls.util.DateUtil;
import com.rentalio.flexmls.util.GeneralUtil;

import java.util.Date;

public class BasicMessageItem implements MessageItem
{
    private static final String LOG_TAG = GeneralUtil.logTagForClass(BasicMessageItem.class);

    private Message message;


    public BasicMessageItem(Message message)
    {
        this.message = message;
    }


    @Override
    public int getViewType()
    {
        return Type.BasicMessageItem.ordinal();
    }


    @Override
    public View getView(Context context, View convertView)
    {
        ViewHolder viewHolder;

        // A null tag marks a freshly inflated row; otherwise the existing tag is cast to this
        // class's ViewHolder.
        if (convertView.getTag() == null)
        {
            viewHolder = new ViewHolder();
            viewHolder.participantImages = (ImageView)convertView.findViewById(R.id.participant_initials_left);
            viewHolder.messageBlock = (ViewGroup)convertView.findViewById(R.id.message_block);
            viewHolder.iconUnread = (ImageView)convertView.findViewById(R.id.icon_unread);
            viewHolder.senderName = (TextView)convertView.findViewById(R.id.sender_name_text_view);
            viewHolder.dateText = (TextView)convertView.findViewById(R.id.date_text);
            viewHolder.subjectText = (TextView)convertView.findViewById(R.id.subject_text);
            viewHolder.bodyText = (TextView)convertView.findViewById(R.id.content_text);

            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // Show the unread icon when the thread has unread messages
        viewHolder.iconUnread.setVisibility(message.getThreadInfo().hasUnreadInThread().booleanValue() ? View.VISIBLE : View.INVISIBLE);

        Message.Participant participant = message.getSender();

        // The name is cleared when there is no sender.
        viewHolder.senderName.setText(participant != null ? participant.getName() : "");

        // Parses the timestamp as date, time and numeric zone offset, then reformats it with the
        // app's date_pattern string resource.
        Date d = DateUtil.parse(message.getCreatedTimestamp(), "yyyy-MM-dd'T'HH:mm:ssZ");
        viewHolder.dateText.setText(DateUtil.format(d, context.getString(R.string.date_pattern)));
        viewHolder.subjectText.setText(message.getSubject());

        // Each HTML comment is removed separately; the remainder is shown as plain text, not
        // rendered HTML.
        String bodyString = message.getBody().replaceAll(MessageItem.HTML_COMMENT_PATTERN, "");
        viewHolder.bodyText.setText(bodyString);

        // TODO: set messageBlock to be selected, not selected, unread

        return convertView;
    }


    @Override
    public Message getMessage()
    {
        return message;
    }

    /**
     * Caches the row's child views, filled once per inflated row.
     */
    public static class ViewHolder
    {
        ImageView participantImages;

        ViewGroup messageBlock;

        ImageView iconUnread;

        TextView senderName;

        TextView dateText;

        TextView subjectText;

        TextView bodyText;
    }
}
