/*
 * Hidden settings dialog, opened by the logo-tap gesture on the login screen, for choosing the
 * mobile web, Spark API and Spark auth environments and the native-mode flag. initSettings reads
 * the stored indexes from DataManager and checks the matching radio buttons. save maps the checked
 * buttons back to enum constants, writes their ordinals and the flag to DataManager, then closes
 * the dialog.
 */
package com.rentalio.flexmls;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.rentalio.flexmls.api.DataManager;
import com.rentalio.flexmls.ui.FullScreenDialog;

import io.gonative.android.MyApplication;

import java.util.Arrays;

public class SettingsFragment extends FullScreenDialog {

    /**
     * These fields hold only the last choices made by save; nothing here reads them back.
     */
    private MyApplication.MobileWebUrl mobileWebUrl = MyApplication.MobileWebUrl.PROD;
    private MyApplication.SparkApiUrl sparkApiUrl = MyApplication.SparkApiUrl.PROD;
    private MyApplication.SparkAuthUrl sparkAuthUrl = MyApplication.SparkAuthUrl.PROD;

    private RadioGroup mobileWebGroup;
    private RadioGroup sparkApiGroup;
    private RadioGroup sparkAuthGroup;

    private CheckBox modeCheckBox;

    /**
     * Each array's position must equal the enum ordinal, because initSettings indexes the array by
     * the stored ordinal and save indexes values() by the array position. The arrays use Integer
     * rather than int so that Arrays.asList yields a List<Integer> that indexOf can search.
     */
    private Integer[] mobileWebResIds = {
        R.id.mobile_web_prod, R.id.mobile_web_alpha, R.id.mobile_web_staging
    };

    private Integer[] sparkApiResIds = {
            R.id.spark_api_prod, R.id.spark_api_alpha, R.id.spark_api_staging
    };

    private Integer[] sparkAuthResIds = {
            R.id.spark_auth_prod, R.id.spark_auth_alpha, R.id.spark_auth_staging
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        initToolbar(rootView);
        initSettings(rootView);
        return rootView;
    }

    private void initToolbar(View root) {
        Toolbar toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.settings);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        toolbar.inflateMenu(R.menu.menu_settings);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the Done item saves; any other item returns false so it is handled
                // elsewhere.
                if (item.getItemId() != R.id.item_done) {
                    return false;
                }

                save();
                return true;
            }
        });

    }

    private void initSettings(View root) {
        final DataManager dataManager = FlexMlsApplication.getInstance().getDataManager();

        mobileWebGroup = (RadioGroup) root.findViewById(R.id.mobile_web_options_group);
        sparkApiGroup = (RadioGroup) root.findViewById(R.id.spark_api_options_group);
        sparkAuthGroup = (RadioGroup) root.findViewById(R.id.spark_auth_options_group);
        modeCheckBox = (CheckBox) root.findViewById(R.id.checkbox_native);

        // Each stored index must be 0 to 2 to select one of the three buttons. initSettings checks
        // one button per group, so save always finds a checked button.
        mobileWebGroup.check(mobileWebResIds[dataManager.getMobileWebUrlIndex()]);
        sparkApiGroup.check(sparkApiResIds[dataManager.getSparkApiUrlIndex()]);
        sparkAuthGroup.check(sparkAuthResIds[dataManager.getSparkAuthUrlIndex()]);
        modeCheckBox.setChecked(dataManager.getNativeMode());
    }

    private void save() {
        final DataManager dataManager = FlexMlsApplication.getInstance().getDataManager();

        int mobileWebCheckedId = mobileWebGroup.getCheckedRadioButtonId();
        // For example, if the alpha button is checked, indexOf gives 1, values()[1] is chosen, and
        // its ordinal 1 is stored.
        int checkedMobileWebIndex = Arrays.asList(mobileWebResIds).indexOf(mobileWebCheckedId);
        mobileWebUrl = MyApplication.MobileWebUrl.values()[checkedMobileWebIndex];
        dataManager.setMobileWebUrlIndex(mobileWebUrl.ordinal());

        int sparkApiCheckedId = sparkApiGroup.getCheckedRadioButtonId();
        int checkedSparkApiIndex = Arrays.asList(sparkApiResIds).indexOf(sparkApiCheckedId);
        sparkApiUrl = MyApplication.SparkApiUrl.values()[checkedSparkApiIndex];
        dataManager.setSparkApiUrlIndex(sparkApiUrl.ordinal());

        int sparkAuthCheckedId = sparkAuthGroup.getCheckedRadioButtonId();
        int checkedSparkAuthIndex = Arrays.asList(sparkAuthResIds).indexOf(sparkAuthCheckedId);
        sparkAuthUrl = MyApplication.SparkAuthUrl.values()[checkedSparkAuthIndex];
        dataManager.setSparkAuthUrlIndex(sparkAuthUrl.ordinal());

        // LoginActivity.postAuth reads this flag after the next login to choose between the native
        // and hybrid routes.
        dataManager.setNativeMode(modeCheckBox.isChecked());

        // Changes are stored only through Done; closing with the navigation button leaves
        // DataManager unchanged.
        dismiss();
    }
}
