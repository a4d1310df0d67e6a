/*
 * Fragment whose view is the fragment_tab layout, inflated with attachToRoot false because the
 * fragment framework attaches the returned view itself.
 */
package com.rentalio.flexmls.navigation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rentalio.flexmls.R;

/**
 * Fragment showing the plain tab layout.
 */
public class TabFragment extends Fragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab, container, false);
    }

}
