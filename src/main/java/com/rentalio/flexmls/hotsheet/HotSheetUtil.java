package com.rentalio.flexmls.hotsheet;

import android.content.SharedPreferences;

import com.rentalio.flexmls.api.LocationItem;
import com.rentalio.flexmls.api.deserializer.LocationItemDeserializer;
import com.rentalio.flexmls.common.LocationItemHolder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Items global to the hotsheet that could not be stored in an owner or related
 *   child class.
 */
final class HotSheetUtil {

    /**
     * Stores the state of the search location into the application preference db.
     */
    static void saveLocationItemHolder(SharedPreferences.Editor editor,
                                               LocationItemHolder locationItemHolder) {
        // The same Gson setup is used for saving and restoring, so the JSON round-trips with the
        // same LocationItem adapter for all its subtypes.
        Gson gson = new GsonBuilder()
                .registerTypeHierarchyAdapter(LocationItem.class, new LocationItemDeserializer())
                .create();
        String jsonLocationItemHolder = gson.toJson(locationItemHolder);
        // Only writes to the editor. The caller must commit or apply it.
        editor.putString("hot_sheet_location", jsonLocationItemHolder);
    }

    /**
     * Restores the state of the search location from the application preference db,
     *   or creates a fresh locationItemHolder if no holder was stored. Assign this
     *   to a LocationItemHolder variable.
     *
     * @param prefs preferences in which the location item holder is stored
     * @param currentItemHolder Old item holder in the variable
     * @return {@link com.rentalio.flexmls.common.LocationItemHolder} restored or new
     */
    static LocationItemHolder restoreLocationItemHolder(SharedPreferences prefs,
                                                   LocationItemHolder currentItemHolder) {
        LocationItemHolder toRet;
        // A missing key yields "", which is taken to mean nothing was stored.
        String jsonLocationItemHolder = prefs.getString("hot_sheet_location", "");
        if (jsonLocationItemHolder.isEmpty()) {
            // no last state, init fresh
            toRet = new LocationItemHolder();
        } else {
            Gson gson = new GsonBuilder()
                    .registerTypeHierarchyAdapter(LocationItem.class, new LocationItemDeserializer())
                    .create();
            // Malformed JSON makes Gson throw JsonSyntaxException.
            toRet = gson.fromJson(jsonLocationItemHolder, LocationItemHolder.class);
        }

        return toRet;
    }
}
