package com.rentalio.flexmls.filter;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.api.DataManager;

/**
 * Factory to construct necessary translations based on whether or not DataManager
 * indicates that device is running for a multi-mls feed
 */
public class FilterTranslatorFactory {
    public static StatusTranslator getStatusTranslator() {
        DataManager dataManager = FlexMlsApplication.getInstance().getDataManager();
        // Multi-MLS translators are used only when the feed is multi-MLS and the default MLS id
        // differs from this one, which always gets single-MLS translators.
        if (dataManager.isMultiMls() && !"20160622112753445171000000".equals(dataManager.getDefaultMlsId())) {
            return new MultiMlsStatusTranslator();
        } else {
            return new SingleMlsStatusTranslator();
        }
    }
    public static PropertyTranslator getPropertyTranslator() {
        DataManager dataManager = FlexMlsApplication.getInstance().getDataManager();
        // Same rule as getStatusTranslator; keep both conditions in step.
        if (dataManager.isMultiMls() && !"20160622112753445171000000".equals(dataManager.getDefaultMlsId())) {
            return new MultiMlsPropertyTranslator();
        } else {
            return new SingleMlsPropertyTranslator();
        }
    }
}
