/*
 * Shows a paged list of messages inside a full-screen dialog. Pages of 25 come from the messaging
 * service and are appended as the user scrolls near the end. Pull-to-refresh, the refresh menu
 * item, onResume and a successful send all restart from the first page. Tapping a row opens a
 * thread screen whose result clears that row's unread flag, and the new-message item either opens
 * a composer directly or first asks for a contact. While resumed, a Handler polls the unread count
 * once a minute to enable the "read all" item. The fields pagination, messages and isLoadingData
 * are shared by every load, and showingReadAllDialog survives recreation so the poll can reopen
 * the read-all dialog.
 */
package com.rentalio.flexmls.messages;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.BaseCallback;
import com.rentalio.flexmls.api.FlexMlsService;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.Message;
import com.rentalio.flexmls.api.ResponseData;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.listingactions.ContactCartHelperFactory;
import com.rentalio.flexmls.navigation.TabHolder;
import com.rentalio.flexmls.ui.FullScreenDialog;
import com.rentalio.flexmls.ui.GenericDialog;
import com.rentalio.flexmls.ui.ProgressBarDialog;
import com.rentalio.flexmls.ui.UiUtil;
import com.rentalio.flexmls.util.DateUtil;
import com.rentalio.flexmls.util.FlurryEvent;
import com.rentalio.flexmls.util.FlurryUtil;
import com.rentalio.flexmls.util.FragmentResultListener;
import com.rentalio.flexmls.util.GeneralUtil;
import com.flurry.android.FlurryAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class MessagesFragment extends FullScreenDialog implements FragmentResultListener {
    private static final String LOG_TAG = GeneralUtil.logTagForClass(MessagesFragment.class);

    /**
     * Fragment-manager tags used both to show these dialogs and to find them again later, for
     * example a read-all dialog restored after recreation.
     */
    private static final String MESSAGES_PROGRESSBAR_TAG = "messages_progressbar";
    private static final String MESSAGES_READ_ALL_TAG = "messages_read_all";

    /**
     * Becomes true once the read-all dialog is shown and is written to saved state. When it is
     * true and the poll finds unread messages but no dialog under MESSAGES_READ_ALL_TAG, the poll
     * shows the dialog again. Only a CANCEL result for MESSAGE_READ_ALL clears it.
     */
    private boolean showingReadAllDialog;
    /**
     * Set when initToolbar dismisses a read-all dialog left over from before recreation. The next
     * CANCEL result for MESSAGE_READ_ALL is then consumed by resetting this flag, and
     * showingReadAllDialog stays true.
     */
    private boolean ignoreClosingReadAllDialog;

    private Toolbar toolbar;
    private TextView noMessagesTextView;
    private TextView lastUpdatedTextView;

    private String recipientName;
    private String recipientId;

    private MessageAdapter messageAdapter;
    /**
     * Holds every message loaded since the last first-page response. A page-1 response replaces
     * it, and later pages are appended to it.
     */
    private List<Message> messages;
    /**
     * Paging state from the last response; it supplies the next page number and hasNextPage for
     * the scroll listener.
     */
    private ResponseData.Pagination pagination;
    /**
     * True from the moment a request is sent until its result is handled, so overlapping loadData
     * calls return without sending anything.
     */
    private boolean isLoadingData = false;

    private View rootView;

    /**
     * Timer for polling the unread message count
     */
    private Handler timerHandler;
    /**
     * Posts itself again every minute. It is recreated on each onResume by checkUnreadMessages and
     * removed in onPause.
     */
    private Runnable timerRunnable;

    /**
     * Factory method to create a new MessagesFragment.
     *          Only use this to create a new MessagesFragment; don't call the constructor directly.
     * @param  recipientId The recipient ID.
     * @param  recipientName The recipient name.
     * @return An instance of this fragment.
     */
    public static MessagesFragment newInstance(String recipientId, String recipientName) {
        // The keys match those read in onCreate and written in onSaveInstanceState.
        Bundle args = new Bundle();
        args.putString("recipient_id", recipientId);
        args.putString("recipient_name", recipientName);

        MessagesFragment frag = new MessagesFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved with the same keys as the creation arguments, so onCreate reads the same fields
        // from whichever bundle getArgs returns.
        outState.putString("recipient_id", recipientId);
        outState.putString("recipient_name", recipientName);

        // Only saved state carries this flag; newInstance never sets it.
        outState.putBoolean("showing_read_all_dialog", showingReadAllDialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArgs(savedInstanceState);

        recipientId = args.getString("recipient_id");
        recipientName = args.getString("recipient_name");

        // getBoolean returns false when the key is absent, which is the case for fresh arguments
        // from newInstance.
        showingReadAllDialog = args.getBoolean("showing_read_all_dialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.messages_fragment, container, false);
        noMessagesTextView = (TextView) rootView.findViewById(R.id.no_messages_text_view);
        lastUpdatedTextView = (TextView) rootView.findViewById(R.id.last_updated);

        // Created before initListView and loadData because the scroll listener and the first
        // request both read it before any response arrives.
        pagination = new ResponseData.Pagination();

        initToolbar(rootView);
        initListView();
        // onResume calls loadData(true) again right after this. If this request is still in
        // flight, that second call resets pagination and then returns at the isLoadingData check.
        loadData(true);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData(true);
        // Builds a new Handler and Runnable on every resume. onPause then removes callbacks from
        // whichever pair was created last.
        checkUnreadMessages();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the once-a-minute poll while the fragment is not resumed. timerHandler was
        // assigned in onResume, which precedes onPause.
        timerHandler.removeCallbacks(timerRunnable);
    }

    private void initToolbar(View rootView) {
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        toolbar.setTitle(R.string.messages);
        toolbar.inflateMenu(R.menu.menu_messages);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.item_refresh: {
                        loadData(true);
                        return true;
                    }
                    case R.id.item_new_message: {
                        newMessage();
                        return true;
                    }
                    case R.id.item_read_all: {
                        readAll();
                        return true;
                    }
                }
                return false;
            }
        });

        // A read-all dialog still present under the tag is dismissed. ignoreClosingReadAllDialog
        // keeps its CANCEL result from clearing showingReadAllDialog, so the next poll can show a
        // new dialog if unread messages remain.
        FragmentManager fragmentManager = getFragmentManager();
        Fragment readAllDialog = fragmentManager.findFragmentByTag(MESSAGES_READ_ALL_TAG);
        if (readAllDialog instanceof GenericDialog) {
            ((GenericDialog) readAllDialog).dismissAllowingStateLoss();
            ignoreClosingReadAllDialog = true;
        }
    }

    private void initListView() {
        final SwipeRefreshLayout messagesSwipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.list_view_swipe_container);
        messagesSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once; progress is shown by ProgressBarDialog
                // inside loadData instead.
                messagesSwipeContainer.setRefreshing(false);
                loadData(true);
            }
        });

        messageAdapter = new MessageAdapter(getActivity(), R.layout.list_item_message);

        // Populate the list view with the new items
        ListView listView = (ListView) rootView.findViewById(R.id.list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MessageItem item = messageAdapter.getItem(position);
                Message message = item.getMessage();
                ThreadFragment thread = ThreadFragment.newInstance(recipientId, message);
                // The request code is passed as an enum ordinal. The MARK_MESSAGE_READ case of
                // onFragmentResult finds the row by the message id in the returned extras.
                thread.setTargetFragAndShow(MessagesFragment.this, RequestCode.MARK_MESSAGE_READ.ordinal());
            }
        });
        listView.setAdapter(messageAdapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Loads the next page once the last visible row is within two of the end. For
                // example, with 25 rows, first visible 18 and 5 visible, 23 >= 23 triggers the
                // load. The totalItemCount > 0 check skips the empty list, and repeated onScroll
                // calls during a load stop at the isLoadingData check.
                if (pagination.hasNextPage() && totalItemCount > 0 && (firstVisibleItem + visibleItemCount) >= totalItemCount - 2) {
                    loadData(false);
                }
            }
        });
    }

    private void checkUnreadMessages() {
        timerHandler = new Handler();
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                // The next run is scheduled before the request is made, so polling continues every
                // 60,000 ms whether or not a call fails.
                timerHandler.postDelayed(this, 1000*60);
                FlexMlsService emisApiService = FlexMlsServiceFactory.instance().getEmissaryApiService();
                Call<SparkResponse> call = emisApiService.getUnreadMessageCount();
                CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse>(call) {
                    @Override
                    protected void doHandleResult(SparkResponse result) {
                        // The unread count is read from the response's pagination total rows, not
                        // from a list of results.
                        int unreadCount = result.getResponseData().getPagination().getTotalRows();
                        toolbar.getMenu().findItem(R.id.item_read_all).setEnabled(unreadCount > 0);
                        // If a read-all dialog was showing before recreation but is no longer in
                        // the fragment manager, and messages are still unread, the dialog is
                        // opened again.
                        if (unreadCount > 0 && showingReadAllDialog) {
                            FragmentManager fm = getFragmentManager();
                            Fragment read = fm.findFragmentByTag(MESSAGES_READ_ALL_TAG);
                            if (!(read instanceof GenericDialog)) {
                                readAll();
                            }
                        }
                    }
                });
            }
        };

        // Check if there's a contact in the cart. If so, hide the read all button.
        String agentId = ContactCartHelperFactory.getInstance().getHelper().getContactId();
        // When the cart has a contact id, the runnable is built but never run, so no poll request
        // is made and the read-all item stays hidden.
        if (agentId != null) {
            toolbar.getMenu().findItem(R.id.item_read_all).setVisible(false);
        }
        else {
            // Running it directly makes the first unread-count request now and schedules the next
            // one a minute later.
            timerRunnable.run();
        }
    }

    /**
     * Marks all the unread messages in the user's inbox/modal as having been read.
     * Asks user if they want to remember their choice.
     */
    private void readAll() {
        final SharedPreferences sp = GeneralUtil.getSharedPreferencesForUser();
        // The preference is stored per user and defaults to false, so the confirmation dialog
        // appears until the user chooses to remember.
        boolean readAll = sp.getBoolean("remember_read_all_messages", false);

        if (readAll) {
            markMessagesAsRead();
        } else {
            GenericDialog
                .newInstance(getString(R.string.mark_all_messages_read), "")
                .setItems(R.array.read_all_messages_options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 marks everything read once. Index 1 also stores the preference
                        // so that later calls skip the dialog. A failed commit is only logged, and
                        // the messages are still marked read.
                        switch (which) {
                            case 0: {
                                markMessagesAsRead();
                                break;
                            }
                            case 1: {
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putBoolean("remember_read_all_messages", true);
                                if (!editor.commit()) {
                                    FlurryUtil.logEvent(FlurryEvent.IO, "failed to save shared preferences.");
                                }
                                markMessagesAsRead();
                                break;
                            }
                        }
                    }
                })
                .setTargetFrag(this, RequestCode.MESSAGE_READ_ALL.ordinal())
                .show(getFragmentManager(), MESSAGES_READ_ALL_TAG);

            // Set after show so that onSaveInstanceState records it. It is cleared only by a
            // CANCEL result for MESSAGE_READ_ALL.
            showingReadAllDialog = true;
        }
    }

    private void markMessagesAsRead() {
        Message.ChangeReadStateRequest request = new Message.ChangeReadStateRequest(true);
        // The current time is formatted with a numeric zone offset and passed with the request.
        String timestamp = DateUtil.format(new Date(), "yyyy-MM-dd'T'HH:mm:ssZ");
        FlexMlsService emisApiService = FlexMlsServiceFactory.instance().getEmissaryApiService();
        Call<SparkResponse> call = emisApiService.markMessagesAsRead(request.getSparkRequest(), timestamp);
        CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse>(call) {
            @Override
            protected void doHandleResult(SparkResponse result) {
                // Success only disables the menu item; the list is not reloaded, so row unread
                // markers stay as they were until the next load.
                toolbar.getMenu().findItem(R.id.item_read_all).setEnabled(false);
            }
        });
    }

    /**
     * Create a new message.
     * If no recipient is set, the user needs to select one.
     * Otherwise, the recipient that's set is used.
     */
    private void newMessage() {
        // With no recipient, MessageUtil.getContact is called with this fragment. The GET_CONTACT
        // case in onFragmentResult then opens the composer using the id and name from the result
        // bundle.
        if (recipientId == null) {
            MessageUtil.getContact(this);
        } else {
            NewMessageFragment frag = NewMessageFragment.newInstance(recipientId, recipientName);
            frag.setTargetFragAndShow(this, RequestCode.MESSAGE_SENT_RESULT.ordinal());
        }
    }

    @Override
    public void onFragmentResult(RequestCode reqCode, ResultCode resultCode, Intent data) {
        // data may be null; NewMessageFragment passes null for every result. The cases that need
        // extras then do nothing.
        Bundle bundle = null;
        if (data != null) {
            bundle = data.getExtras();
        }

        switch (reqCode) {
            case GET_CONTACT: {
                if (bundle != null) {
                    String id = bundle.getString("recipient_id");
                    String name = bundle.getString("recipient_name");
                    NewMessageFragment frag = NewMessageFragment.newInstance(id, name);
                    frag.setTargetFragAndShow(this, RequestCode.MESSAGE_SENT_RESULT.ordinal());
                }
                break;
            }
            case MESSAGE_READ_ALL: {
                switch (resultCode) {
                    case CANCEL: {
                        // A CANCEL that follows the dismissal done in initToolbar only resets the
                        // ignore flag. Any other CANCEL means the user closed the dialog, so
                        // polling stops reopening it.
                        if (!ignoreClosingReadAllDialog) {
                            showingReadAllDialog = false;
                        } else {
                            ignoreClosingReadAllDialog = false;
                        }
                        break;
                    }
                }
                break;
            }
            case MARK_MESSAGE_READ: {
                if (bundle != null) {
                    String id = bundle.getString("args_key_message_id");
                    Message message = null;
                    // Linear search over the adapter rows. Only the first row whose message id
                    // matches is changed, and the list is redrawn once.
                    for (int i = 0; i < messageAdapter.getCount(); i++) {
                        message = messageAdapter.getItem(i).getMessage();
                        if (message.getId().equals(id)) {
                            message.getThreadInfo().setUnreadInThread(false);
                            messageAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
                break;
            }
            case MESSAGE_SENT_RESULT: {
                switch (resultCode) {
                    case SUCCESS: {
                        UiUtil.showToast(R.string.send_message_success);
                        // After a successful send the list is reloaded from the first page.
                        loadData(true);
                        break;
                    }
                    case ERROR: {
                        String title = getString(R.string.error_title_send_message);
                        String message = getString(R.string.error_msg_send_message);
                        GenericDialog.newInstance(title, message).show(getFragmentManager());
                        break;
                    }
                }
                break;
            }
        }
    }

    private void loadData(boolean refresh) {
        // The reset happens before the in-flight check. A refresh during a load therefore resets
        // pagination without sending a request, and the pending response then overwrites
        // pagination in onDataLoaded.
        if (refresh) {
            pagination = new ResponseData.Pagination();
        }

        if (isLoadingData) {
            return;
        }

        isLoadingData = true;

        ProgressBarDialog.display(getFragmentManager(), MESSAGES_PROGRESSBAR_TAG);

        FlexMlsService service = FlexMlsServiceFactory.instance().getEmissaryApiService();
        Map<String, String> args = new HashMap<>();

        // Produces "Body, ThreadInfo, Recipients, Sender", with a space after each comma.
        String expand = String.format("%s, %s, %s, %s", "Body", "ThreadInfo", "Recipients", "Sender");
        args.put("_expand", expand);

        // The page requested is whatever the current pagination reports as next; after a refresh
        // that is the value from a newly created Pagination.
        args.put("_page", String.valueOf(pagination.nextPage()));

        args.put("_pagination", "1");

        args.put("_limit", String.valueOf(25));

        Call<SparkResponse<Message>> call;

        // On the MORE tab all messages are requested; otherwise the list is limited to
        // recipientId.
        if (TabHolder.MORE == FlexMlsApplication.getInstance().getMainActivity().getCurrentTab()) {
            call = service.getMessages(args);
        } else {
            call = service.getMessages(recipientId, args);
        }

        // On success, onDataLoaded clears isLoadingData and updateListLayout hides the progress
        // bar. On failure, both happen here.
        CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<Message>>(call) {
            @Override
            protected void doHandleResult(SparkResponse<Message> result) {
                MessagesFragment.this.onDataLoaded(result.getResponseData().getPagination(), result.getResponseData().getResults());
            }

            @Override
            protected void callFailed(Throwable t) {
                ProgressBarDialog.hide(getFragmentManager(), MESSAGES_PROGRESSBAR_TAG);
                isLoadingData = false;
            }
        });
    }

    private void onDataLoaded(ResponseData.Pagination pagination, List<Message> data) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            FlurryAgent.onError("illegal_argument", "illegal argument: null activity in MessagesFragment.onDataLoaded()",
                    new IllegalArgumentException("null activity in InboxFragment.onDataLoaded()"));
            return;
        }

        // Taking the server's pagination makes the next scroll load ask for the page after this
        // one.
        this.pagination = pagination;

        // If we are on page 1
        if (pagination.getCurrentPage() <= 1) {
            // A first-page response starts a new list, using the total row count as its initial
            // capacity; later pages append to the existing list.
            messages = new ArrayList<>(pagination.getTotalRows());
        }

        messages.addAll(data);

        // The whole accumulated list is passed in, so the adapter is rebuilt from every loaded
        // page and not just the new one.
        updateListLayout(messages);
        isLoadingData = false;
    }

    private void updateListLayout(List<Message> messages) {
        // Every row is rebuilt from the full message list, then the adapter is cleared and
        // refilled, so its contents always match messages.
        List<MessageItem> messageItems = new ArrayList<>();
        if (!messages.isEmpty()) {
            noMessagesTextView.setVisibility(View.GONE);
            for (Message message : messages) {
                BasicMessageItem item = new BasicMessageItem(message);
                messageItems.add(item);
            }
        } else {
            // An empty list shows the no-messages text and leaves the adapter empty.
            noMessagesTextView.setVisibility(View.VISIBLE);
        }

        messageAdapter.clear();
        messageAdapter.addAll(messageItems);

        updateLastUpdatedBanner();

        ProgressBarDialog.hide(getFragmentManager(), MESSAGES_PROGRESSBAR_TAG);
    }

    /**
     * Event: Updating the "Last Updated" banner.
     */
    private void updateLastUpdatedBanner() {
        Date now = new Date();
        String refreshedOn = "Last updated ";
        // Uses the default locale's short time format, which gives text such as "Last updated 3:07
        // PM".
        refreshedOn += SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT).format(now);
        lastUpdatedTextView.setText(refreshedOn);
    }
}
