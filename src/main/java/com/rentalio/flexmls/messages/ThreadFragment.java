/*
 * Loads and shows one message thread in a dialog and sends replies to it. onCreate reads
 * recipientId and the message, and onCreateView builds the toolbar, the list and the reply box,
 * then draws the first message at once, starts a paged load of replies and updates read state.
 * loadReplies fills the shared replies list page by page, and showThread redraws the adapter from
 * it; sendReply posts a reply and then reloads from page 1. The callbacks touch views set in
 * onCreateView, so they rely on the view having been created.
 */
package com.rentalio.flexmls.messages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.BaseCallback;
import com.rentalio.flexmls.api.FlexMlsService;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.Message;
import com.rentalio.flexmls.api.ResponseData;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.ui.FullScreenDialog;
import com.rentalio.flexmls.ui.ProgressBarDialog;
import com.rentalio.flexmls.ui.UiUtil;
import com.rentalio.flexmls.util.FragmentResultListener;
import com.rentalio.flexmls.util.GeneralUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;

/**
 * Full-screen message thread: the message and its replies as chat bubbles, oldest first, and a
 * reply box sent from the toolbar. An unread thread is marked read on opening, and the target
 * FragmentResultListener then gets its request code with OK and the message id under
 * "args_key_message_id". With a recipient id (a contact's messages) the replies come from that
 * contact's endpoints.
 */
public class ThreadFragment extends FullScreenDialog {
    /**
     * The progress dialog is shown and hidden under this tag, so display and hide must use the
     * same value.
     */
    private static final String THREAD_PROGRESSBAR_TAG = "thread_progressbar";

    /**
     * Null selects the user's own reply endpoint; any other value selects that contact's endpoint.
     */
    private String recipientId;
    private Message message;

    private View rootView;
    private MenuItem sendButton;
    private EditText replyView;
    private ListView listView;
    private MessageAdapter messageAdapter;
    /**
     * Replies in arrival order, gathered across pages; only a page 1 result empties it.
     */
    private List<Message> replies = new ArrayList<>();

    /**
     * Factory method to create a new ThreadFragment.
     * @param  recipientId The contact whose messages are shown, or null for the user's own.
     * @param  message The first message of the thread.
     * @return An instance of this fragment.
     */
    public static ThreadFragment newInstance(String recipientId, Message message) {
        // The keys must match those onSaveInstanceState writes and onCreate reads.
        Bundle args = new Bundle();
        args.putString("recipient_id", recipientId);
        args.putParcelable("args_key_message", message);

        ThreadFragment frag = new ThreadFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Written under the same keys as newInstance, so onCreate reads one set of names whichever
        // bundle getArgs returns.
        outState.putString("recipient_id", recipientId);
        outState.putParcelable("args_key_message", message);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArgs(savedInstanceState);

        recipientId = args.getString("recipient_id");
        message = args.getParcelable("args_key_message");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.thread_fragment, container, false);
        initToolbar();

        messageAdapter = new MessageAdapter(getActivity(), R.layout.list_item_message_bubble);
        listView = (ListView) rootView.findViewById(R.id.list_view);
        listView.setAdapter(messageAdapter);

        replyView = (EditText) rootView.findViewById(R.id.body);
        replyView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // sendButton is set in initToolbar, which runs before this listener is added; Send
                // is enabled only while the trimmed text is non-empty.
                sendButton.setEnabled(!UiUtil.trim(replyView).isEmpty());
            }
        });

        // The message is shown at once; the replies follow when loaded.
        showThread();
        // Page numbering starts at 1, and page 1 also clears any replies kept from earlier.
        loadReplies(1);
        // Runs on each view creation, but returns at once unless the thread info reports unread
        // messages.
        markThreadRead();

        return rootView;
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The message must already be read in onCreate, since its subject becomes the title.
        toolbar.setTitle(message.getSubject());
        toolbar.inflateMenu(R.menu.menu_new_message);
        sendButton = toolbar.getMenu().findItem(R.id.action_send);
        // Starts disabled because the reply box starts empty; afterTextChanged turns it on.
        sendButton.setEnabled(false);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.action_send: {
                        sendReply();
                        return true;
                    }
                }
                // Items other than Send are left unhandled.
                return false;
            }
        });
    }

    /**
     * Loads the given page of replies and the pages after it; the thread is redrawn once the last
     * page is in.
     */
    private void loadReplies(final int page) {
        // Called again for each further page, while hide runs only once, after the last page or a
        // failure.
        ProgressBarDialog.display(getFragmentManager(), THREAD_PROGRESSBAR_TAG);

        Map<String, String> args = new HashMap<>();
        args.put("_expand", "Body, Sender");
        args.put("_page", String.valueOf(page));
        args.put("_pagination", "1");
        // 25 replies per page: a thread with 60 replies comes in pages of 25, 25 and 10.
        args.put("_limit", String.valueOf(25));

        FlexMlsService service = FlexMlsServiceFactory.instance().getEmissaryApiService();
        Call<SparkResponse<Message>> call;
        if (recipientId == null) {
            call = service.getMessageReplies(message.getId(), args);
        } else {
            call = service.getMessageRepliesForContact(recipientId, message.getId(), args);
        }

        CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<Message>>(call) {
            @Override
            protected void doHandleResult(SparkResponse<Message> result) {
                // Later pages are appended, so a reload after sending starts from an empty list
                // instead of adding duplicates.
                if (page == 1) {
                    replies.clear();
                }
                replies.addAll(result.getResponseData().getResults());

                ResponseData.Pagination pagination = result.getResponseData().getPagination();
                // A missing pagination block ends the chain just like a last page.
                if (pagination != null && pagination.hasNextPage()) {
                    // Each page's callback asks for the next, so pages load one after another,
                    // never in parallel, and the thread is drawn once.
                    loadReplies(pagination.nextPage());
                } else {
                    ProgressBarDialog.hide(getFragmentManager(), THREAD_PROGRESSBAR_TAG);
                    showThread();
                }
            }

            @Override
            protected void callFailed(Throwable t) {
                // On failure nothing is redrawn; the list keeps what showThread last drew.
                super.callFailed(t);
                ProgressBarDialog.hide(getFragmentManager(), THREAD_PROGRESSBAR_TAG);
            }
        });
    }

    private void showThread() {
        // Sorted on a copy, so replies keeps its arrival order.
        List<Message> sortedReplies = new ArrayList<>(replies);
        Collections.sort(sortedReplies, new Message.CreatedTimeComparator());

        // Rebuilt from scratch on every call: the first message always on top, then replies by
        // created time.
        messageAdapter.clear();
        messageAdapter.add(new BubbleMessageItem(message));
        for (Message reply : sortedReplies) {
            messageAdapter.add(new BubbleMessageItem(reply));
        }
        // The newest message is at the bottom.
        listView.setSelection(messageAdapter.getCount() - 1);
    }

    private void markThreadRead() {
        Message.ThreadInfo threadInfo = message.getThreadInfo();
        // Boolean.TRUE.equals treats a null flag as read, so only an explicit true leads to the
        // calls below.
        if (threadInfo == null || !Boolean.TRUE.equals(threadInfo.hasUnreadInThread())) {
            return;
        }

        FlexMlsService service = FlexMlsServiceFactory.instance().getEmissaryApiService();
        // One request with read state true serves both calls below.
        Message.ChangeReadStateRequest request = new Message.ChangeReadStateRequest(true);

        // Taken now, because the thread may be closed before the response comes.
        final Fragment targetFrag = getTargetFragment();
        final int targetRequestCode = getTargetRequestCode();

        CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<Message>>(
                service.markMessageAsRead(request.getSparkRequest(), message.getId())) {
            @Override
            protected void doHandleResult(SparkResponse<Message> result) {
                // instanceof is false for a null target, so with no target nothing is reported.
                if (targetFrag instanceof FragmentResultListener) {
                    Intent data = new Intent();
                    data.putExtra("args_key_message_id", message.getId());
                    // The target request code is taken as an ordinal of RequestCode, so code 2
                    // maps to the third constant.
                    FragmentResultListener.RequestCode reqCode = FragmentResultListener.RequestCode.values()[targetRequestCode];
                    ((FragmentResultListener) targetFrag).onFragmentResult(reqCode, FragmentResultListener.ResultCode.OK, data);
                }
            }
        });

        // Replies are marked read only when the thread reports having replies; this call and the
        // one above run independently and either may finish first.
        if (Boolean.TRUE.equals(threadInfo.hasReplies())) {
            CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<Message>>(
                    service.setAllRepliesReadState(request.getSparkRequest(), message.getId())) {
                @Override
                protected void doHandleResult(SparkResponse<Message> result) {
                    // nothing else to update
                }
            });
        }
    }

    private void sendReply() {
        // Disabled first so a second tap cannot send twice.
        sendButton.setEnabled(false);

        // A Reply keeps the thread's subject; its body is the trimmed box text.
        Message.CreateMessageRequest request = new Message.CreateMessageRequest(Message.Type.Reply.name(),
                message.getSubject(), UiUtil.trim(replyView), getReplyRecipients());

        FlexMlsService service = FlexMlsServiceFactory.instance().getEmissaryApiService();
        // Posted under the first message's id whether or not a recipientId is set.
        Call<SparkResponse<Message>> call = service.createMessageReply(request.getSparkRequest(), message.getId());

        CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<Message>>(call) {
            @Override
            protected void doHandleResult(SparkResponse<Message> result) {
                // Clearing the box leaves Send disabled until a new reply is typed.
                replyView.setText("");
                // Reloads from page 1 so the new reply is drawn in order with the rest.
                loadReplies(1);
            }

            @Override
            protected void callFailed(Throwable t) {
                super.callFailed(t);
                // Re-enabled so the same text can be sent again after a failure.
                sendButton.setEnabled(true);
            }
        });
    }

    /**
     * The reply goes to everyone in the thread but the user: the sender and the recipients of the
     * first message.
     */
    private List<String> getReplyRecipients() {
        // The set drops a sender who is also a recipient and keeps sender-first order: sender A
        // with recipients B, A and the user U gives A, B.
        Set<String> ids = new LinkedHashSet<>();
        ids.add(message.getSenderId());
        if (message.getRecipientIds() != null) {
            ids.addAll(message.getRecipientIds());
        }
        // Keeps the user from addressing a reply to themselves; if the user was the only party,
        // the list is empty.
        ids.remove(GeneralUtil.getUserSession().getId());
        return new ArrayList<>(ids);
    }
}
