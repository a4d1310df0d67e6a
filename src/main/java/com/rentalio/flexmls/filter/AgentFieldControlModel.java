/*
 * Holds the state of an agent filter control: the selected accounts (key to display name), four
 * flags for which agent roles are matched, and an AND flag, and it is Parcelable so it can be
 * passed between Android components. updateAgentNames renders the selected accounts as tappable
 * bubbles, and a tap removes that account from the live map and notifies a listener. The parcel
 * constructor must read fields in exactly the order writeToParcel writes them, after the
 * superclass's own fields.
 */
package com.rentalio.flexmls.filter;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentalio.flexmls.R;
import com.rentalio.flexmls.util.CompletionListener;
import com.google.common.base.Joiner;

import java.util.HashMap;
import java.util.Map;

public class AgentFieldControlModel extends FieldControlModel {

    private boolean logicAnd = false;
    /**
     * All four role flags start checked, so every role is matched until one is cleared.
     */
    private boolean listChecked = true;
    private boolean coListChecked = true;
    private boolean buyerChecked = true;
    private boolean coBuyerChecked = true;
    private HashMap<String, String> accounts;

    public AgentFieldControlModel() {
        super();
        accounts = new HashMap<String, String>();
    }

    /**
     * Reads the flags and the map in the same order writeToParcel writes them; changing one side
     * without the other misaligns every later field.
     */
    private AgentFieldControlModel(Parcel in) {
        super(in);
        logicAnd = in.readByte() != 0;
        listChecked =  in.readByte() != 0;
        coListChecked = in.readByte() != 0;
        buyerChecked = in.readByte() != 0;
        coBuyerChecked = in.readByte() != 0;
        accounts = (HashMap)in.readValue(HashMap.class.getClassLoader());
    }

    public boolean isLogicAnd() {
        return logicAnd;
    }

    public void setLogicAnd(boolean logicAnd) {
        this.logicAnd = logicAnd;
    }

    public boolean isListChecked() {
        return listChecked;
    }

    public void setListChecked(boolean listChecked) {
        this.listChecked = listChecked;
    }

    public boolean isCoListChecked() {
        return coListChecked;
    }

    public void setCoListChecked(boolean coListChecked) {
        this.coListChecked = coListChecked;
    }

    public boolean isBuyerChecked() {
        return buyerChecked;
    }

    public void setBuyerChecked(boolean buyerChecked) {
        this.buyerChecked = buyerChecked;
    }

    public boolean isCoBuyerChecked() {
        return coBuyerChecked;
    }

    public void setCoBuyerChecked(boolean coBuyerChecked) {
        this.coBuyerChecked = coBuyerChecked;
    }

    /**
     * True only with at least one selected account and at least one role checked.
     */
    public boolean searchable() {
        return accounts.size() > 0
                && (listChecked || coListChecked || buyerChecked || coBuyerChecked);
    }

    /**
     * Callers get a copy, so edits to it don't change the model.
     */
    public HashMap<String, String> getAccounts() {
        return new HashMap<String, String>(accounts);
    }

    /**
     * Replaces the contents of the existing map instead of the reference, so click listeners
     * already built by updateAgentNames keep acting on the current map.
     */
    public void setAccounts(HashMap<String, String> accounts) {
        this.accounts.clear();
        this.accounts.putAll(accounts);
    }

    /**
     * Joins the keys with "','", for example keys a and b give "a','b", so the caller supplies the
     * outer quotes. The order follows HashMap iteration, and an empty map gives "".
     */
    public String getIds() {
        return Joiner.on("','").join(accounts.keySet());
    }

    /**
     * rootView must contain both no_selection_text_view and agents_layout, because exactly one of
     * them is shown depending on whether any account is selected.
     */
    public void updateAgentNames(final LayoutInflater inflater,
                                 ViewGroup rootView,
                                 final CompletionListener listener) {

        final TextView noSelectTextView =
                (TextView)rootView.findViewById(
                        R.id.no_selection_text_view
                );
        final ViewGroup agentsLayout = (ViewGroup)rootView.findViewById(R.id.agents_layout);

        // If the account map is populated, build out the agent list layout
        if(accounts.size() > 0) {
            // Update view appearances
            noSelectTextView.setVisibility(View.GONE);
            agentsLayout.setVisibility(View.VISIBLE);
            // Old bubbles are cleared first so repeated calls don't add the same names twice.
            agentsLayout.removeAllViews();
            for (final Map.Entry acct : accounts.entrySet()) {
                // Build out the bubble text view
                // pass false as third param since it's added to the layout manually
                TextView nameTextView = (TextView)inflater.inflate(R.layout.bubble_text_view, agentsLayout, false);
                nameTextView.setText((CharSequence)(acct.getValue()));
                agentsLayout.addView(nameTextView);
                nameTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap removes the account from the live map and its bubble, and
                        // switches to the no-selection text once the map is empty;
                        // listener.complete(true) runs after every removal, not just the last.
                        accounts.remove(acct.getKey());
                        agentsLayout.removeView(v);
                        if (accounts.size() == 0) {
                            noSelectTextView.setVisibility(View.VISIBLE);
                            agentsLayout.setVisibility(View.GONE);
                        }
                        // Execute the complete method from the listener interface
                        listener.complete(true);
                    }
                });
            }
        }
        else {
            // There are no agent accounts present
            noSelectTextView.setVisibility(View.VISIBLE);
            agentsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte)(logicAnd ? 1 : 0));
        dest.writeByte((byte)(listChecked ? 1 : 0));
        dest.writeByte((byte)(coListChecked ? 1 : 0));
        dest.writeByte((byte)(buyerChecked ? 1 : 0));
        dest.writeByte((byte)(coBuyerChecked ? 1 : 0));
        // writeValue stores the map generically, and the constructor reads it back with readValue
        // and a cast to HashMap.
        dest.writeValue(accounts);
    }

    /**
     * Required by Parcelable to rebuild instances through the private parcel constructor.
     */
    public static final Parcelable.Creator<AgentFieldControlModel> CREATOR =
            new Parcelable.Creator<AgentFieldControlModel>() {
        @Override
        public AgentFieldControlModel createFromParcel(Parcel in) {
            return new AgentFieldControlModel(in);
        }

        @Override
        public AgentFieldControlModel[] newArray(int size) {
            return new AgentFieldControlModel[size];
        }
    };
}
