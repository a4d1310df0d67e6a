package com.rentalio.flexmls.messages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.rentalio.flexmls.api.Message;
import com.rentalio.flexmls.util.GeneralUtil;

/**
 * Data adapter for listing messages within a message thread.
 * <p/>
 * TODO: implement dataBound ans view binding.
 */
public class MessageAdapter extends ArrayAdapter<MessageItem>
{
    private static final String LOG_TAG = GeneralUtil.logTagForClass(MessageAdapter.class);

    private Context context;

    private int resource;

    /**
     * `resource` is the layout inflated for every row, whatever the item type.
     */
    public MessageAdapter(Context context, int resource)
    {
        super(context, resource);
        this.context = context;
        this.resource = resource;
    }


    @Override
    public int getItemViewType(int position)
    {
        // Must be below getViewTypeCount(), which holds because it is an enum ordinal.
        return getItem(position).getViewType();
    }


    @Override
    public int getViewTypeCount()
    {
        // One view type per enum constant.
        return MessageItem.Type.values().length;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        MessageItem messageItem = getItem(position);

        // A null item fails this test, and the unchanged convertView, possibly null, is returned.
        if (messageItem instanceof MessageItem)
        {
            LayoutInflater inflater = LayoutInflater.from(context);

            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null)
                convertView = inflater.inflate(resource, null);

            // The item binds into the view in place; the returned view is the same one.
            messageItem.getView(context, convertView);

            render(messageItem.getMessage(), convertView);
        }
        else if (messageItem instanceof BubbleMessageItem)
        {
            LayoutInflater inflater = LayoutInflater.from(context);

            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null)
                convertView = inflater.inflate(resource, null);

            messageItem.getView(context, convertView);

            render(messageItem.getMessage(), convertView);
        }

        return convertView;
    }


    /**
     * Hook run after the item binds the row. It does nothing here.
     */
    protected void render(Message message, View convertView)
    {

    }
}
