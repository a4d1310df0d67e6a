package com.rentalio.flexmls.messages;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.Constant;
import com.rentalio.flexmls.api.BaseCallback;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.SparkResponse;

/**
 * Fetches the number of unread messages and sends it as the local broadcast
 * UNREAD_MESSAGES_COUNT, with the count in the extra of the same name.
 */
public class UnreadMessagesCountFetcher {

    private final Context context;

    public UnreadMessagesCountFetcher(Context context) {
        this.context = context.getApplicationContext();
    }

    public void start() {
        CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse>(
                FlexMlsServiceFactory.instance().getEmissaryApiService().getUnreadMessageCount()) {
            @Override
            protected void doHandleResult(SparkResponse result) {
                // As in MessagesFragment, the count is the total row count of the pagination.
                Intent intent = new Intent(Constant.ACTION_UNREAD_MESSAGES_COUNT);
                intent.putExtra(Constant.ACTION_UNREAD_MESSAGES_COUNT,
                        result.getResponseData().getPagination().getTotalRows());
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
    }
}
