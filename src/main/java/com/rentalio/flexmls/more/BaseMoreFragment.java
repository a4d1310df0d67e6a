package com.rentalio.flexmls.more;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.BaseAccountInfo;
import com.rentalio.flexmls.api.UserSession;
import com.rentalio.flexmls.service.StartupHelper;
import com.rentalio.flexmls.ui.CircleTransformation;
import com.rentalio.flexmls.util.HeaderItem;
import com.rentalio.flexmls.util.Item;
import com.rentalio.flexmls.ui.ItemAdapter;
import com.rentalio.flexmls.util.ListItem;
import com.rentalio.flexmls.util.RowType;
import com.rentalio.flexmls.util.FlurryEvent;
import com.rentalio.flexmls.util.FlurryUtil;
import com.rentalio.flexmls.util.GeneralUtil;
import com.rentalio.flexmls.util.IntentHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for the "more" list screen. It builds the fixed rows around a subclass hook and routes
 * clicks. Subclasses handle the user row and any row the base does not recognise, which is passed
 * to them by its title.
 */
public abstract class BaseMoreFragment extends Fragment implements AdapterView.OnItemClickListener  {
    private static final String LOG_TAG = GeneralUtil.logTagForClass(BaseMoreFragment.class);
    protected ItemAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu below is never called, so inherited menu items would
        // stay visible.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        ListView listView = (ListView)view.findViewById(R.id.more_list_view);
        listView.setSelector(R.drawable.pressable_selector);
        UserSession userSession = FlexMlsApplication.getInstance().getDataManager().getUserSession();
        List<Item> items = new ArrayList<>();
        // Rows appear in this order: spacer, user row, subclass rows, spacer, log out, version.
        // Clicks are matched by title text, so every title must be distinct.
        items.add(new HeaderItem(" "));
        items.add(new UserSessionItem(userSession, getActivity()));
        addFlavorItems(items);
        items.add(new HeaderItem(" "));
        items.add(new ListItem(getString(R.string.log_out), R.drawable.icon_more_logout));
        items.add(new VersionItem(this));
        adapter = new ItemAdapter(getActivity(), items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return view;
    }

    /**
     * Subclasses add rows here, between the user row and the log-out section. By default nothing
     * is added.
     */
    protected void addFlavorItems(List<Item> items) {
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position indexes the adapter's whole item list, header rows included.
        Item item = (Item)adapter.getItem(position);
        if (item instanceof UserSessionItem) {
            // The session is read again here, not taken from the row, so the id reflects the
            // session at click time.
            String userId = FlexMlsApplication.getInstance().getDataManager().getUserSession().getId();
            onUserItemClick(userId);
            return;
        }
        // A subclass row titled the same as log out or rate this app is handled here and never
        // reaches onItemClick(String).
        String itemString = item.getTitle();
        if (itemString.equals(getString(R.string.log_out))) {
            FlurryUtil.logEvent(FlurryEvent.LOG_OUT);
            StartupHelper.getInstance().logout();
            // Logging out finishes the host activity, and the return stops any further dispatch.
            getActivity().finish();
            return;
        } else if (itemString.equals(getString(R.string.rateThisApp))) {
            IntentHelper.rateTheApp(getActivity());
            return;
        }
        onItemClick(itemString);
    }

    protected abstract void onUserItemClick(String userId);

    protected abstract void onItemClick(String itemString);

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items added by the activity or other fragments, so this screen shows an empty
        // options menu.
        menu.clear();
    }

    private static class UserSessionItem implements Item {
        private FragmentActivity activity;
        private UserSession userSession;

        private UserSessionItem(UserSession userSession, FragmentActivity activity) {
            this.userSession = userSession;
            this.activity = activity;
        }

        @Override
        public int getViewType() {
            return RowType.LIST_ITEM_URL_PIC.ordinal();
        }

        @Override
        public String getTitle() {
            return userSession.getName();
        }

        @Override
        public View getView(LayoutInflater inflater, View view) {
            // The row is filled only when its view is freshly inflated. A recycled view keeps
            // whatever it showed before.
            if (view == null) {
                view = inflater.inflate(R.layout.more_header, null);
                BaseAccountInfo.ImageInfo primaryPhoto = null;
                // A photo is used only for TYPE.FBS sessions with a non-null image list. In every
                // other case the initials are shown instead.
                if ((UserSession.TYPE.FBS == userSession.getType())
                        && (userSession.getAccountInfo().getImageInfos() != null)) {
                    primaryPhoto = userSession.getAccountInfo().getPrimaryPhoto();
                }
                if (primaryPhoto == null) {
                    view.findViewById(R.id.image_view).setVisibility(View.GONE);
                    TextView initials = (TextView)view.findViewById(R.id.initials_text_view);
                    initials.setVisibility(View.VISIBLE);
                    initials.setText(GeneralUtil.getInitials(userSession.getFirstName(), userSession.getLastName(), userSession.getName()));
                } else {
                    view.findViewById(R.id.initials_text_view).setVisibility(View.GONE);
                    ImageView imageView = (ImageView)view.findViewById(R.id.image_view);
                    imageView.setVisibility(View.VISIBLE);
                    Uri photoUri = Uri.parse(primaryPhoto.getUri());
                    Picasso.with(activity).load(photoUri).transform(new CircleTransformation()).into(imageView);
                }
                TextView textView = (TextView)view.findViewById(R.id.title);
                textView.setText(userSession.getName());
            }
            return view;
        }
    }


    private static class VersionItem implements Item {
        private Fragment parent;

        private VersionItem(Fragment parent) {
            this.parent = parent;
        }

        @Override
        public int getViewType() {
            return RowType.LIST_ITEM_RIGHT_SIDE_TEXT.ordinal();
        }

        @Override
        public String getTitle() {
            // The version literal is fixed here and is separate from the one in the feedback
            // subject, so each must be changed on its own.
            return String.format(parent.getString(R.string.appVersion), "2.5.37 (301)");
        }

        @Override
        public View getView(LayoutInflater inflater, View view) {
            if (view == null) {
                view = inflater.inflate(R.layout.app_version_header, null);
            }
            // This cast assumes the root view of app_version_header is a TextView.
            TextView textView = (TextView)view;
            textView.setText(getTitle());
            return view;
        }
    }
}
