/*
 * A Gson-mapped contact record in which each field is bound by @SerializedName to its JSON key, so
 * Gson fills fields by reflection whether or not they have a setter. resourceUri, id, ownerId,
 * lastLogin, notify and portal have no setter, so on a parsed object they only change through
 * deserialization. The nested JSON objects land in the NewsFeedSummary and Portal classes.
 * ContactRequest is a separate outgoing payload that derives its display name in its constructor
 * and is wrapped by getSparkRequest for sending.
 */
package com.rentalio.flexmls.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * "unused" is suppressed because many members are only read or written by Gson through reflection,
 * so the IDE sees no callers.
 */
@SuppressWarnings("unused")
public class ContactInfo {

    /**
     * Has a getter but no setter, so it holds whatever the parsed JSON carried, or null when the
     * key was absent.
     */
    @SerializedName("ResourceUri")
    private String resourceUri;

    @SerializedName("Id")
    private String id;

    @SerializedName("OwnerId")
    private String ownerId;

    @SerializedName("DisplayName")
    private String displayName;

    @SerializedName("PrimaryEmail")
    private String primaryEmail;

    /**
     * Gson builds this list from a JSON array and leaves it null when the key is missing, so
     * callers must check for null before iterating.
     */
    @SerializedName("SecondaryEmails")
    private List<String> secondaryEmails;

    // Name

    @SerializedName("GivenName")
    private String givenName;

    @SerializedName("MiddleName")
    private String middleName;

    @SerializedName("FamilyName")
    private String familyName;

    @SerializedName("SpouseGivenName")
    private String spouseGivenName;

    @SerializedName("SpouseMiddleName")
    private String spouseMiddleName;

    @SerializedName("SpouseFamilyName")
    private String spouseFamilyName;

    // Phone

    @SerializedName("PrimaryPhoneNumber")
    private String primaryPhoneNumber;

    @SerializedName("HomePhoneNumber")
    private String homePhoneNumber;

    @SerializedName("WorkPhoneNumber")
    private String workPhoneNumber;

    @SerializedName("FaxPhoneNumber")
    private String faxPhoneNumber;

    @SerializedName("MobilePhoneNumber")
    private String mobilePhoneNumber;

    @SerializedName("PagerPhoneNumber")
    private String pagerPhoneNumber;

    @SerializedName("OtherPhoneNumber")
    private String otherPhoneNumber;

    //Address

    @SerializedName("HomeStreetAddress")
    private String homeStreetAddress;

    @SerializedName("HomeLocality")
    private String homeLocality;

    @SerializedName("HomeRegion")
    private String homeRegion;

    @SerializedName("HomePostalCode")
    private String homePostalCode;

    @SerializedName("WorkStreetAddress")
    private String workStreetAddress;

    @SerializedName("WorkLocality")
    private String workLocality;

    @SerializedName("WorkRegion")
    private String workRegion;

    @SerializedName("WorkPostalCode")
    private String workPostalCode;

    //Organization

    @SerializedName("Organization")
    private String organization;

    @SerializedName("Position")
    private String position;

    @SerializedName("Birthday")
    private String birthday;

    @SerializedName("Anniversary")
    private String anniversary;

    @SerializedName("Assistant")
    private String assistant;

    @SerializedName("Children")
    private String children;

    @SerializedName("Status")
    private String status;

    @SerializedName("Pets")
    private String pets;

    @SerializedName("ReferredBy")
    private String referredBy;

    @SerializedName("Salutation")
    private String salutation;

    @SerializedName("Tags")
    private List<String> tags;

    /**
     * Holds the nested summary object and stays null when the response has no NewsFeedSummary key.
     */
    @SerializedName("NewsFeedSummary")
    private NewsFeedSummary newsFeedSummary;

    @SerializedName("Note")
    private String note;

    /**
     * Kept as the raw JSON string with no parsing, and has only a getter.
     */
    @SerializedName("LastLogin")
    private String lastLogin;

    /**
     * As a primitive it defaults to false when the key is absent, so a missing value cannot be
     * told apart from an explicit false.
     */
    @SerializedName("Notify")
    private boolean notify;

    /**
     * The nested portal object has a getter only, and it is null when the key is missing.
     */
    @SerializedName("Portal")
    private Portal portal;

    /**
     * The three vow flags are primitives, like notify, so each reads false when its key is missing
     * from the JSON.
     */
    @SerializedName("VowExists")
    private boolean vowExists;

    @SerializedName("VowActive")
    private boolean vowActive;

    @SerializedName("VowEnabled")
    private boolean vowEnabled;

    public boolean isVowActive() {
        return vowActive;
    }

    public void setVowActive(boolean vowActive) {
        this.vowActive = vowActive;
    }

    public boolean isVowEnabled() {
        return vowEnabled;
    }

    public void setVowEnabled(boolean vowEnabled) {
        this.vowEnabled = vowEnabled;
    }

    public boolean isVowExists() {
        return vowExists;
    }

    public void setVowExists(boolean vowExists) {
        this.vowExists = vowExists;
    }

    public String getLastLogin() {
        return lastLogin;
    }

    public String getResourceUri() {
        return resourceUri;
    }

    public String getId() {
        return id;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public boolean isNotify() {
        return notify;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPrimaryEmail() {
        return primaryEmail;
    }

    public void setPrimaryEmail(String primaryEmail) {
        this.primaryEmail = primaryEmail;
    }

    /**
     * Returns the stored list reference itself, so a caller that mutates the returned list changes
     * this contact.
     */
    public List<String> getSecondaryEmails() {
        return secondaryEmails;
    }

    /**
     * Stores the caller's list reference without copying, so later changes to that list show
     * through this object.
     */
    public void setSecondaryEmails(List<String> secondaryEmails) {
        this.secondaryEmails = secondaryEmails;
    }

    public String getGivenName() {
        return givenName;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getSpouseGivenName() {
        return spouseGivenName;
    }

    public void setSpouseGivenName(String spouseGivenName) {
        this.spouseGivenName = spouseGivenName;
    }

    public String getSpouseMiddleName() {
        return spouseMiddleName;
    }

    public void setSpouseMiddleName(String spouseMiddleName) {
        this.spouseMiddleName = spouseMiddleName;
    }

    public String getSpouseFamilyName() {
        return spouseFamilyName;
    }

    public void setSpouseFamilyName(String spouseFamilyName) {
        this.spouseFamilyName = spouseFamilyName;
    }

    public String getPrimaryPhoneNumber() {
        return primaryPhoneNumber;
    }

    public void setPrimaryPhoneNumber(String primaryPhoneNumber) {
        this.primaryPhoneNumber = primaryPhoneNumber;
    }

    public String getHomePhoneNumber() {
        return homePhoneNumber;
    }

    public void setHomePhoneNumber(String homePhoneNumber) {
        this.homePhoneNumber = homePhoneNumber;
    }

    public String getWorkPhoneNumber() {
        return workPhoneNumber;
    }

    public void setWorkPhoneNumber(String workPhoneNumber) {
        this.workPhoneNumber = workPhoneNumber;
    }

    public String getFaxPhoneNumber() {
        return faxPhoneNumber;
    }

    public void setFaxPhoneNumber(String faxPhoneNumber) {
        this.faxPhoneNumber = faxPhoneNumber;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    public String getPagerPhoneNumber() {
        return pagerPhoneNumber;
    }

    public void setPagerPhoneNumber(String pagerPhoneNumber) {
        this.pagerPhoneNumber = pagerPhoneNumber;
    }

    public String getOtherPhoneNumber() {
        return otherPhoneNumber;
    }

    public void setOtherPhoneNumber(String otherPhoneNumber) {
        this.otherPhoneNumber = otherPhoneNumber;
    }

    public String getHomeStreetAddress() {
        return homeStreetAddress;
    }

    public void setHomeStreetAddress(String homeStreetAddress) {
        this.homeStreetAddress = homeStreetAddress;
    }

    public String getHomeLocality() {
        return homeLocality;
    }

    public void setHomeLocality(String homeLocality) {
        this.homeLocality = homeLocality;
    }

    public String getHomeRegion() {
        return homeRegion;
    }

    public void setHomeRegion(String homeRegion) {
        this.homeRegion = homeRegion;
    }

    public String getHomePostalCode() {
        return homePostalCode;
    }

    public void setHomePostalCode(String homePostalCode) {
        this.homePostalCode = homePostalCode;
    }

    public String getWorkStreetAddress() {
        return workStreetAddress;
    }

    public void setWorkStreetAddress(String workStreetAddress) {
        this.workStreetAddress = workStreetAddress;
    }

    public String getWorkLocality() {
        return workLocality;
    }

    public void setWorkLocality(String workLocality) {
        this.workLocality = workLocality;
    }

    public String getWorkRegion() {
        return workRegion;
    }

    public void setWorkRegion(String workRegion) {
        this.workRegion = workRegion;
    }

    public String getWorkPostalCode() {
        return workPostalCode;
    }

    public void setWorkPostalCode(String workPostalCode) {
        this.workPostalCode = workPostalCode;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAnniversary() {
        return anniversary;
    }

    public void setAnniversary(String anniversary) {
        this.anniversary = anniversary;
    }

    public String getAssistant() {
        return assistant;
    }

    public void setAssistant(String assistant) {
        this.assistant = assistant;
    }

    public String getChildren() {
        return children;
    }

    public void setChildren(String children) {
        this.children = children;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPets() {
        return pets;
    }

    public void setPets(String pets) {
        this.pets = pets;
    }

    public String getReferredBy() {
        return referredBy;
    }

    public void setReferredBy(String referredBy) {
        this.referredBy = referredBy;
    }

    public String getSalutation() {
        return salutation;
    }

    public void setSalutation(String salutation) {
        this.salutation = salutation;
    }

    /**
     * Returns the stored list reference itself, so it may be null and is shared with the caller.
     */
    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * ContactInfo.NewsFeedSummary is the same nested type as the field, just written with its
     * qualifying outer name.
     */
    public ContactInfo.NewsFeedSummary getNewsFeedSummary() {
        return newsFeedSummary;
    }

    public void setNewsFeedSummary(ContactInfo.NewsFeedSummary newsFeedSummary) {
        this.newsFeedSummary = newsFeedSummary;
    }

    public Portal getPortal() {
        return portal;
    }

    @Override
    public String toString() {
        // Output starts with the literal "SparkContact{". String values appear inside single
        // quotes, so a null shows as 'null', while the two lists print through List.toString
        // without quotes. newsFeedSummary and portal are left out of the text.
        return "SparkContact{" +
                "resourceUri='" + resourceUri + '\'' +
                ", id='" + id + '\'' +
                ", ownerId='" + ownerId + '\'' +
                ", displayName='" + displayName + '\'' +
                ", primaryEmail='" + primaryEmail + '\'' +
                ", secondaryEmails=" + secondaryEmails +
                ", givenName='" + givenName + '\'' +
                ", middleName='" + middleName + '\'' +
                ", familyName='" + familyName + '\'' +
                ", spouseGivenName='" + spouseGivenName + '\'' +
                ", spouseMiddleName='" + spouseMiddleName + '\'' +
                ", spouseFamilyName='" + spouseFamilyName + '\'' +
                ", primaryPhoneNumber='" + primaryPhoneNumber + '\'' +
                ", homePhoneNumber='" + homePhoneNumber + '\'' +
                ", workPhoneNumber='" + workPhoneNumber + '\'' +
                ", faxPhoneNumber='" + faxPhoneNumber + '\'' +
                ", mobilePhoneNumber='" + mobilePhoneNumber + '\'' +
                ", pagerPhoneNumber='" + pagerPhoneNumber + '\'' +
                ", otherPhoneNumber='" + otherPhoneNumber + '\'' +
                ", homeStreetAddress='" + homeStreetAddress + '\'' +
                ", homeLocality='" + homeLocality + '\'' +
                ", homeRegion='" + homeRegion + '\'' +
                ", homePostalCode='" + homePostalCode + '\'' +
                ", workStreetAddress='" + workStreetAddress + '\'' +
                ", workLocality='" + workLocality + '\'' +
                ", workRegion='" + workRegion + '\'' +
                ", workPostalCode='" + workPostalCode + '\'' +
                ", organization='" + organization + '\'' +
                ", position='" + position + '\'' +
                ", birthday='" + birthday + '\'' +
                ", lastLogin='" + lastLogin + '\'' +
                ", anniversary='" + anniversary + '\'' +
                ", assistant='" + assistant + '\'' +
                ", children='" + children + '\'' +
                ", status='" + status + '\'' +
                ", pets='" + pets + '\'' +
                ", referredBy='" + referredBy + '\'' +
                ", salutation='" + salutation + '\'' +
                ", tags=" + tags +
                ", notify=" + notify +
                ", note='" + note + '\'' +
                ", vowExists=" + vowExists +
                ", vowActive=" + vowActive +
                ", vowEnabled=" + vowEnabled +
                '}';
    }

    /**
     * Nested summary object. Its int counters default to 0 and the timestamp to null when the
     * matching keys are absent.
     */
    public static class NewsFeedSummary {

        /**
         * The timestamp stays as the raw string from the JSON and is not parsed into a date type.
         */
        @SerializedName("LastListingEventTimeStamp")
        private String lastListingEventTimeStamp;

        @SerializedName("UnapprovedListingEventCount")
        private int unapprovedListingEventCount;

        @SerializedName("UnapprovedListingNotificationEventCount")
        private int unapprovedListingNotificationEventCount;

        @SerializedName("UnreadListingEventCount")
        private int unreadListingEventCount;

        public String getLastListingEventTimeStamp() {
            return lastListingEventTimeStamp;
        }

        public void setLastListingEventTimeStamp(String lastListingEventTimeStamp) {
            this.lastListingEventTimeStamp = lastListingEventTimeStamp;
        }

        public int getUnapprovedListingEventCount() {
            return unapprovedListingEventCount;
        }

        public void setUnapprovedListingEventCount(int unapprovedListingEventCount) {
            this.unapprovedListingEventCount = unapprovedListingEventCount;
        }

        public int getUnapprovedListingNotificationEventCount() {
            return unapprovedListingNotificationEventCount;
        }

        public void setUnapprovedListingNotificationEventCount(int unapprovedListingNotificationEventCount) {
            this.unapprovedListingNotificationEventCount = unapprovedListingNotificationEventCount;
        }

        public int getUnreadListingEventCount() {
            return unreadListingEventCount;
        }

        public void setUnreadListingEventCount(int unreadListingEventCount) {
            this.unreadListingEventCount = unreadListingEventCount;
        }
    }

    /**
     * Read-only nested object with no setters, filled only by Gson from the contact's Portal JSON
     * object.
     */
    public static class Portal {

        @SerializedName("Id")
        private String id;
        @SerializedName("LastActive")
        private String lastActive;

        public String getId() {
            return id;
        }

        public String getLastActive() {
            return lastActive;
        }
    }

    /**
     * Outgoing payload for creating a contact. Its Java field names differ from the JSON keys, for
     * example email is written as PrimaryEmail and phone as PrimaryPhoneNumber.
     */
    public static class ContactRequest {

        @SerializedName("GivenName")
        private String givenName;
        @SerializedName("FamilyName")
        private String familyName;
        @SerializedName("PrimaryEmail")
        private String email;
        @SerializedName("PrimaryPhoneNumber")
        private String phone;
        /**
         * Has no setter; it is computed once in the constructor from the name parts or the email.
         */
        @SerializedName("DisplayName")
        private String displayName;

        public String getDisplayName() {
            return displayName;
        }

        public String getGivenName() {
            return givenName;
        }

        public String getFamilyName() {
            return familyName;
        }

        public String getEmail() {
            return email;
        }

        public String getPhone() {
            return phone;
        }

        /**
         * givenName and familyName must be non-null, because isEmpty is called on both and a null
         * throws NullPointerException. email and phone may be null; when both names are empty, a
         * null email leaves displayName null.
         */
        public ContactRequest(String givenName, String familyName, String email, String phone) {

            this.givenName = givenName;
            this.familyName = familyName;
            this.email = email;
            this.phone = phone;

            if (givenName.isEmpty() && familyName.isEmpty()) {

                displayName = email;
            } else {

                // trim drops the joining space when one part is empty: ("", "Lee") gives " Lee",
                // which trims to "Lee". Whitespace-only names are not caught by the check above,
                // so (" ", "") gives "  ", which trims to an empty display name.
                displayName = (givenName + " " + familyName).trim();
            }
        }

        /**
         * Builds a new SparkRequest on every call and sets this request as its data, so repeated
         * calls never share a wrapper.
         */
        public SparkRequest<ContactRequest> getSparkRequest() {
            SparkRequest<ContactRequest> request = new SparkRequest<>();
            request.setData(this);
            return request;
        }
    }
}
