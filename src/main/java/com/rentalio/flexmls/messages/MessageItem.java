/*
 * Contract for one row in the message list: the message it shows, a view-type id, and binding onto
 * a recycled row view.
 */
package com.rentalio.flexmls.messages;

import android.content.Context;
import android.view.View;

import com.rentalio.flexmls.api.Message;

public interface MessageItem
{
    /**
     * (?s) lets . match newlines so multi-line comments are removed too, and .*? stops at the
     * first -->, so "<!--a--> x <!--b-->" leaves only " x ".
     */
    String HTML_COMMENT_PATTERN = "(?s)<!--.*?-->";

    /**
     * Ordinals serve as adapter view-type ids, and the number of constants as the view-type count.
     */
    public enum Type
    {
        BasicMessageItem
    }


    public Message getMessage();


    public int getViewType();


    public View getView(Context context, View convertView);
}
