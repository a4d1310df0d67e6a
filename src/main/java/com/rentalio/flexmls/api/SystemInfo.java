/*
 * Gson-mapped description of the logged-in system: its identity, MLS, office and company fields, a
 * list of configurations and an optional pseudo-login record. Only the first configuration is
 * exposed. Whether a pseudo record is present is what the pseudo check reports. The raw JSON the
 * object came from can be kept alongside through setJsonString.
 */
package com.rentalio.flexmls.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SystemInfo {
    @SerializedName("Configuration")
    private List<Configuration> configs;
    @SerializedName("Id")
    private String id;
    @SerializedName("Name")
    private String name;
    @SerializedName("Mls")
    private String mls;
    @SerializedName("MlsId")
    private String mlsId;
    @SerializedName("Office")
    private String office;
    @SerializedName("OfficeId")
    private String officeId;
    @SerializedName("Company")
    private String company;
    @SerializedName("CompanyId")
    private String companyId;
    @SerializedName("Pseudo")
    private Pseudo pseudo;

    /**
     * Returns only the first entry, or null when the list is empty. The configs list must already
     * have been filled by deserialization.
     */
    public Configuration getConfiguration() {
        return configs.size() > 0 ? configs.get(0) : null;
    }

    /**
     * True only when the response carried a Pseudo object; a missing Pseudo key leaves the field
     * null.
     */
    public boolean canPseudo() {
        return pseudo != null;
    }

    public Pseudo getPseudo() {
        return pseudo;
    }

    @Override
    public String toString() {
        return "Name: " + name + ", Id: " + id +
                ", Office: " + office +
                ", \nConfiguration: " + getConfiguration();

    }

    public String getId() {
        return id;
    }

    public String getMlsId() { return mlsId; }

    public String getName() {
        return name;
    }

    /**
     * Has no SerializedName mapping and is filled by callers through setJsonString.
     */
    private String jsonString;
    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }
    public String getJsonString() {
        return jsonString;
    }

    public static class Pseudo {
        @SerializedName("Id")
        private String id;
        @SerializedName("LoginName")
        private String loginName;
        @SerializedName("Name")
        private String name;
        @SerializedName("Level")
        private String level;

        public String getId() {
            return id;
        }

        public String getLevel() {
            return level;
        }

        public String getLoginName() {
            return loginName;
        }

        public String getName() {
            return name;
        }
    }
}
