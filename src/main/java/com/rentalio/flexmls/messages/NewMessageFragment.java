/*
 * Full-screen composer that sends one general message to a single recipient and reports the
 * outcome to its target fragment. The recipient id and name come from the creation arguments or
 * from saved state. The send item is enabled only while the trimmed subject and body are both
 * non-empty. Sending dismisses the screen at once, and when the call finishes it delivers SUCCESS
 * or ERROR through FragmentResultListener; the back arrow delivers CANCEL. In each case the target
 * request code is turned back into a RequestCode by ordinal.
 */
package com.rentalio.flexmls.messages;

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
import android.widget.TextView;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.BaseCallback;
import com.rentalio.flexmls.api.FlexMlsService;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.Message;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.ui.FullScreenDialog;
import com.rentalio.flexmls.ui.UiUtil;
import com.rentalio.flexmls.util.FragmentResultListener;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class NewMessageFragment extends FullScreenDialog {
    private String recipientName;
    private String recipientId;

    private View rootView;
    private Toolbar toolbar;
    private MenuItem sendButton;

    private TextView subjectView;
    private EditText bodyView;

    /**
     * Factory method to create a new NewMessageFragment.
     *          Only use this to create a new NewMessageFragment; don't call the constructor directly.
     * @param  recipientId The recipient ID.
     * @param  recipientName The recipient name.
     * @return An instance of this fragment.
     */
    public static NewMessageFragment newInstance(String recipientId, String recipientName) {
        Bundle args = new Bundle();
        args.putString("recipient_id", recipientId);
        args.putString("recipient_name", recipientName);

        NewMessageFragment frag = new NewMessageFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Uses the same keys as the creation arguments, so onCreate reads the recipient from
        // whichever bundle getArgs returns.
        outState.putString("recipient_id", recipientId);
        outState.putString("recipient_name", recipientName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArgs(savedInstanceState);

        recipientId = args.getString("recipient_id");
        recipientName = args.getString("recipient_name");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without a parent, so the layout's root layout parameters are not applied
        // against a container.
        rootView = inflater.inflate(R.layout.new_message_fragment, null);
        initViews();

        return rootView;
    }

    private void initViews() {
        initToolbar(rootView);

        TextView recipientView = (TextView) rootView.findViewById(R.id.recipient);
        subjectView = (TextView) rootView.findViewById(R.id.subject);
        bodyView = (EditText) rootView.findViewById(R.id.body);

        // The recipient is display-only; recipientId, not this text, is what gets sent.
        recipientView.setText(recipientName);

        // The subject is only rechecked when its focus changes, while the body is rechecked after
        // every edit. Typing a subject and then tapping send without leaving the field keeps the
        // state from the last check.
        subjectView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                validate();
            }
        });
        bodyView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                validate();
            }
        });
    }

    private void initToolbar(View rootView) {
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                Fragment targetFrag = getTargetFragment();
                if (targetFrag instanceof FragmentResultListener) {
                    int targetRequestCode = getTargetRequestCode();
                    // MessagesFragment passes RequestCode ordinals as target request codes, so
                    // indexing values() recovers the enum. A code outside that range would throw.
                    FragmentResultListener.RequestCode reqCode = FragmentResultListener.RequestCode.values()[targetRequestCode];
                    ((FragmentResultListener) targetFrag).onFragmentResult(reqCode, FragmentResultListener.ResultCode.CANCEL, null);
                }
            }
        });

        toolbar.setTitle(R.string.new_message);
        toolbar.inflateMenu(R.menu.menu_new_message);
        // Kept so that validate and sendMessage can change its enabled state. Until the first
        // check runs, its state comes from the menu resource.
        sendButton = toolbar.getMenu().findItem(R.id.action_send);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.action_send: {
                        sendMessage();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void validate() {
        String subject = UiUtil.trim(subjectView);
        String body = UiUtil.trim(bodyView);

        // Both trimmed texts must be non-empty. For example, a subject of "  " with any body
        // leaves the button disabled.
        sendButton.setEnabled(!subject.isEmpty() && !body.isEmpty());
    }

    private void sendMessage() {
        // Disabled before the request is built so that a second tap cannot send the same message
        // twice.
        sendButton.setEnabled(false);

        String subject = UiUtil.trim(subjectView);
        String body = UiUtil.trim(bodyView);

        List<String> recipients = new ArrayList<>();
        // The list always holds exactly one recipient, the id this screen was created with.
        recipients.add(recipientId);

        Message.CreateMessageRequest request = new Message.CreateMessageRequest(Message.Type.General.name(), subject, body, recipients);

        FlexMlsService emisApiService = FlexMlsServiceFactory.instance().getEmissaryApiService();
        Call<SparkResponse> call = emisApiService.createMessage(request.getSparkRequest());

        // The target is read now, before dismiss, and kept for the callback, which runs after this
        // screen has closed.
        final Fragment targetFrag = getTargetFragment();

        CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse>(call) {
            @Override
            protected void doHandleResult(SparkResponse result) {
                if (targetFrag instanceof FragmentResultListener) {
                    int targetRequestCode = getTargetRequestCode();
                    FragmentResultListener.RequestCode reqCode = FragmentResultListener.RequestCode.values()[targetRequestCode];
                    ((FragmentResultListener) targetFrag).onFragmentResult(reqCode, FragmentResultListener.ResultCode.SUCCESS, null);
                }
            }

            @Override
            protected void callFailed(Throwable t) {
                // The base failure handling still runs before the target receives ERROR.
                super.callFailed(t);
                if (targetFrag instanceof FragmentResultListener) {
                    int targetRequestCode = getTargetRequestCode();
                    FragmentResultListener.RequestCode reqCode = FragmentResultListener.RequestCode.values()[targetRequestCode];
                    ((FragmentResultListener) targetFrag).onFragmentResult(reqCode, FragmentResultListener.ResultCode.ERROR, null);
                }
            }
        });

        // Dismissed right after the call is handed to the executor, so the result reaches the
        // target after this screen is gone.
        dismiss();
    }
}
