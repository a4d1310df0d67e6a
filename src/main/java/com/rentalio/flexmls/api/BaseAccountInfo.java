/*
 * Holds an account record as Gson builds it from the JSON keys named in the annotations, and
 * derives display values from it. Several fields are protected so subclasses such as AccountInfo
 * can read them directly; the rest are private behind getters. getLevel maps UserType and
 * UserLevel to a Level. The list scans pick the first primary email or phone, the first phone of a
 * given type, or the first image typed Photo. getDisplayName falls back through name, marketing
 * name and office. Nested classes model the list entries and share Type, Id, Name and Primary
 * through AccountDetailInfo; only ImageInfo is Parcelable.
 */
package com.rentalio.flexmls.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Strings;
import com.google.gson.annotations.SerializedName;

import java.util.Iterator;
import java.util.List;

public class BaseAccountInfo {

    @SerializedName("ResourceUri")
    private String resourceUri;
    @SerializedName("Name")
    protected String name;
    @SerializedName("Id")
    protected String id;
    @SerializedName("MlsId")
    protected String mlsId;
    @SerializedName("ShortId")
    private String shortId;
    @SerializedName("UserType")
    private String userType;
    /**
     * Only its Office and Company values change the result of getLevel, and only when UserType is
     * Office.
     */
    @SerializedName("UserLevel")
    protected String userLevel;
    @SerializedName("Office")
    protected String office;
    @SerializedName("OfficeId")
    protected String officeId;
    @SerializedName("CompanyId")
    protected String companyId;
    @SerializedName("Mls")
    private String mls;
    @SerializedName("MiddleName")
    private String middleName;
    @SerializedName("LastName")
    protected String lastName;
    @SerializedName("FirstName")
    protected String firstName;
    @SerializedName("LicenseNumber")
    private String licenseNumber;
    /**
     * The JSON key is the singular LanguageSpoken, while the field name is plural.
     */
    @SerializedName("LanguageSpoken")
    private List<String> languagesSpoken;
    @SerializedName("Emails")
    private List<EmailInfo> emailInfos;
    @SerializedName("Phones")
    private List<PhoneInfo> phoneInfos;
    @SerializedName("Websites")
    private List<WebsiteInfo> websiteInfos;
    @SerializedName("Addresses")
    private List<AddressInfo> addressInfos;
    @SerializedName("Images")
    protected List<ImageInfo> imageInfos;
    @SerializedName("LoginName")
    private String loginName;
    @SerializedName("NrdsId")
    private String nrdsId;
    /**
     * Stays false when the key is absent.
     */
    @SerializedName("FbsIdxCustomer")
    private boolean fbsIdxCustomer;
    /**
     * Second fallback in getDisplayName; no getter exposes it.
     */
    @SerializedName("MarketingName")
    protected String marketingName;

    public String getResourceUri() {
        return resourceUri;
    }

    public String getName() {
        return name;
    }

    public String getId() { return id; }

    public String getMlsId() {
        return mlsId;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getUserType(){
        return userType;
    }
    public String getUserLevel(){ return userLevel; }

    /**
     * Branch order decides overlapping cases. Member type wins whatever the level. Office type
     * with Office level gives OFFICE. In the next test && binds tighter than ||, so it matches
     * Office type with Company level, or Company type with any level, giving COMPANY. Mls maps to
     * MLS. Comparisons are case-sensitive and tolerate null, so a missing or unrecognized UserType
     * yields UNKNOWN.
     */
    public Level getLevel() {
        Level level=Level.UNKNOWN;

        if ("Member".equals(getUserType())) {
            level= Level.MEMBER;
        } else if ("Office".equals(getUserType()) && "Office".equals(getUserLevel())) {
            level= Level.OFFICE;
        }else if ("Office".equals(getUserType()) && "Company".equals(getUserLevel()) ||
                "Company".equals(getUserType())) {
            level= Level.COMPANY;
        } else if ("Office".equals(getUserType())) {
            level= Level.OFFICE;
        } else if ("Company".equals(getUserType())) {
            level= Level.COMPANY;
        } else if ("Mls".equals(getUserType())) {
            level= Level.MLS;
        }
        return level;
    }

    public String getOffice() {
        return office;
    }

    public String getOfficeId() {
        return officeId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getMls() {
        return mls;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public List<String> getLanguagesSpoken() {
        return languagesSpoken;
    }

    public List<EmailInfo> getEmailInfos() {
        return emailInfos;
    }

    /**
     * Returns the address of the first entry flagged Primary. The result is an empty string when
     * the list is null or empty or has no primary entry, and null when the primary entry has no
     * address.
     */
    public String getPrimaryEmail() {
        String primaryEmail="";
        if (emailInfos!=null) {
            for (EmailInfo emailInfo : emailInfos) {
                if (emailInfo.isPrimary()) {
                    primaryEmail=emailInfo.getAddress();
                    break;
                }
            }
        }
        return primaryEmail;
    }

    public List<PhoneInfo> getPhoneInfos() {
        return phoneInfos;
    }

    /**
     * Compares each entry's Type string to the constant's name exactly, so Type.Mobile matches
     * only "Mobile". Returns the first match's number, or an empty string when the list is null or
     * nothing matches.
     */
    public String getPhoneNumber(PhoneInfo.Type type) {
        String number="";
        if (phoneInfos!=null) {
            for (PhoneInfo phoneInfo : phoneInfos) {
                if (phoneInfo.getType().equals(type.name())) {
                    number=phoneInfo.getNumber();
                    break;
                }
            }
        }
        return number;
    }

    public List<WebsiteInfo> getWebsiteInfos() {
        return websiteInfos;
    }

    public List<AddressInfo> getAddressInfos() {
        return addressInfos;
    }

    public List<ImageInfo> getImageInfos() {
        return imageInfos;
    }

    public String getShortId() {
        return shortId;
    }

    public String getNrdsId() {
        return nrdsId;
    }
    public boolean isFbsIdxCustomer() {
        return fbsIdxCustomer;
    }

    /**
     * Get the primary photo for an account. If no primary photo is found, then return null
     */
    public ImageInfo getPrimaryPhoto() {
        ImageInfo primaryPhoto=null;
        if (getImageInfos()!=null) {
            for (ImageInfo info : getImageInfos()) {
                // The first image whose Type equals Photo is returned; its Primary flag plays no
                // part.
                if ("Photo".equals(info.getType())) {
                    primaryPhoto=info;
                    break;
                }
            }
        }
        return primaryPhoto;
    }

    /**
     * Returns the whole PhoneInfo of the first Primary entry, or null, whereas getPhoneNumber and
     * getPrimaryEmail return strings that fall back to empty.
     */
    public PhoneInfo getPrimaryPhoneNumber() {
        PhoneInfo primaryPhone=null;
        if (getPhoneInfos()!=null) {
            for (PhoneInfo info : getPhoneInfos()) {
                if (info.isPrimary()) {
                    primaryPhone=info;
                    break;
                }
            }
        }
        return primaryPhone;
    }

    /**
     * Takes the first value among Name, MarketingName and Office that is neither null nor empty,
     * else an empty string. For example, with Name empty and MarketingName null it returns Office.
     */
    public String getDisplayName() {
        String displayName = "";
        if (!Strings.isNullOrEmpty(getName())) {
            displayName =getName();
        } else if (!Strings.isNullOrEmpty(marketingName)) {
            displayName = marketingName;
        } else if (!Strings.isNullOrEmpty(getOffice())) {
            displayName = getOffice();
        }

        return displayName;
    }

    /**
     * Prints the AccountInfo prefix whatever the runtime class, and leaves out loginName, nrdsId
     * and marketingName.
     */
    @Override
    public String toString() {
        return "AccountInfo{" +
                "resourceUri='" + resourceUri + '\'' +
                ", name='" + name + '\'' +
                ", id='" + id + '\'' +
                ", mlsId='" + mlsId + '\'' +
                ", shortId='" + shortId + '\'' +
                ", userType='" + userType + '\'' +
                ", userLevel='" + userLevel + '\'' +
                ", office='" + office + '\'' +
                ", officeId='" + officeId + '\'' +
                ", companyId='" + companyId + '\'' +
                ", mls='" + mls + '\'' +
                ", licenseNumber='" + licenseNumber + '\'' +
                ", firstName='" + firstName + '\'' +
                ", middleName='" + middleName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", languagesSpoken=" + languagesSpoken +
                ", emailInfos=" + emailInfos +
                ", phoneInfos=" + phoneInfos +
                ", websiteInfos=" + websiteInfos +
                ", addressInfos=" + addressInfos +
                ", imageInfos=" + imageInfos +
                ", fbsIdxCustomer=" + fbsIdxCustomer +
                '}';
    }

    /**
     * Common shape of the Emails, Phones, Websites, Addresses and Images entries. The fields are
     * protected so ImageInfo can fill them when rebuilt from a Parcel.
     */
    public static class AccountDetailInfo {
        @SerializedName("Type")
        protected String type;
        @SerializedName("Id")
        protected String id;
        @SerializedName("Name")
        protected String name;
        @SerializedName("Primary")
        protected boolean primary;

        public String getType() {
            return type;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public boolean isPrimary() {
            return primary;
        }
    }

    public static class EmailInfo extends AccountDetailInfo {
        @SerializedName("Address")
        private String address;

        public String getAddress() {
            return address;
        }
    }

    public static class PhoneInfo extends AccountDetailInfo {
        @SerializedName("Number")
        private String number;

        public String getNumber() {
            return number;
        }

        /**
         * getPhoneNumber matches constant names against the JSON Type string, so renaming a
         * constant changes which entries match.
         */
        public enum Type {
            Direct,
            Mobile,
            Office
        }
    }

    public static class WebsiteInfo extends AccountDetailInfo {
        @SerializedName("Uri")
        private String uri;

        public String getUri() {
            return uri;
        }
    }

    /**
     * Carries a single Address string alongside the split street, city, region and postal code
     * parts, each read from its own key.
     */
    public static class AddressInfo extends AccountDetailInfo {
        @SerializedName("Address")
        private String address;
        @SerializedName("City")
        private String city;
        @SerializedName("Region")
        private String region;
        @SerializedName("PostalCode")
        private String postalCode;
        @SerializedName("Street1")
        private String street1;
        @SerializedName("Street2")
        private String street2;

        public String getAddress() {
            return address;
        }

        public String getCity() {
            return city;
        }

        public String getRegion() {
            return region;
        }

        public String getPostalCode() {
            return postalCode;
        }

        public String getStreet1() {
            return street1;
        }

        public String getStreet2() {
            return street2;
        }
    }

    public static class ImageInfo  extends AccountDetailInfo implements Parcelable {

        @SerializedName("Uri")
        private String uri;

        public String getUri() {
            return uri;
        }

        /**
         * Reads values in the same order writeToParcel writes them: type, id, name, uri, then
         * primary. Changing the order on one side only would put values into the wrong fields.
         */
        protected ImageInfo(Parcel in) {
            type = in.readString();
            id = in.readString();
            name = in.readString();
            uri = in.readString();
            primary = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(getType());
            dest.writeString(getId());
            dest.writeString(getName());
            dest.writeString(uri);
            // Any non-zero byte reads back as true in the Parcel constructor.
            dest.writeByte((byte) (isPrimary() ? 1 : 0));
        }

        @Override
        public int describeContents() {
            // 0 because only strings and a byte are written, with no special contents such as file
            // descriptors.
            return 0;
        }

        /**
         * The Parcelable contract requires this factory; it rebuilds instances through the
         * protected Parcel constructor.
         */
        public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
            @Override
            public ImageInfo createFromParcel(Parcel in) {
                return new ImageInfo(in);
            }

            @Override
            public ImageInfo[] newArray(int size) {
                return new ImageInfo[size];
            }
        };
    }

    /**
     * UNKNOWN is getLevel's default, and AccountInfo returns an empty options list for it.
     */
    public enum Level {
        MEMBER,OFFICE,COMPANY,MLS,UNKNOWN
    }

}
