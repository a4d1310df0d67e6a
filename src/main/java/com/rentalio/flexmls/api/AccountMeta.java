package com.rentalio.flexmls.api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of api/v1/accounts/meta: the MLSs the user's accounts belong to. The list starts empty, so
 * a response without "Mls" gives an empty list.
 */
public class AccountMeta {
    @SerializedName("Mls")
    private List<Mls> mls = new ArrayList<>();

    public List<Mls> getMls() {
        return mls;
    }

    public static class Mls {
        @SerializedName("Id")
        private String id;

        public String getId() {
            return id;
        }
    }
}
