/*
 * Holds one property listing as a mutable data object that moves between three forms.
 * getContentValues and initFromCursor save and reload a subset of its fields as a database row.
 * writeToParcel and the private Parcel constructor carry a larger set between Android components.
 * Photo, permission and open-house data stay as raw Gson JsonArray or JsonObject values and are
 * decoded only on request, through one lazily created Gson held by the instance. Nested classes
 * are Gson-mapped shapes for rooms, videos, virtual tours, permissions and open houses, and
 * EditListingRequest builds the body for changing list price and expiration date.
 */
package com.rentalio.flexmls.api;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.rentalio.flexmls.util.DateUtil;
import com.rentalio.flexmls.util.GeneralUtil;
import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each field has a plain getter and setter except where noted below. The parcel carries most
 * scalar fields, the raw photo, permission and open-house JSON, and the documents. The database
 * row carries only the keys put in getContentValues. Custom and standard field JSON, rooms, videos
 * and virtual tours appear in neither form, so they are null in a copy rebuilt from a parcel or a
 * cursor.
 */
@SuppressWarnings("FieldCanBeLocal")
public class Listing implements Parcelable {

    private String resourceUri;

    private String id;

    /**
     * Written to and read from the parcel as a long but not stored in the database row, so a
     * listing reloaded by initFromCursor keeps 0 here.
     */
    private long expirationDate;

    /**
     * Kept only in memory: neither the parcel nor the database row carries these two objects.
     */
    private JsonObject customFieldsJson;
    private JsonObject standardFieldsJson;

    /**
     * Raw permissions object. It travels through the parcel as JSON text but is not stored in the
     * database row. The nested Permissions class describes matching keys, but no conversion
     * between the two is made here.
     */
    private JsonObject permissionsJson;

    //images
    private String smallLogoUri;
    private String logoText;
    /**
     * Count kept apart from photosJson; nothing in this class keeps the two in step.
     */
    private int photosCount;

    /**
     * Photo array held as raw JSON; the database column and the parcel both keep it as JSON text.
     */
    private JsonArray photosJson;

    //browse
    private double currentPrice;
    /**
     * Parceled but not stored in the database row; only currentPrice goes into the price column.
     */
    private double listPrice;

    private String addressLineOne;
    private String addressLineTwo;

    private String quickDetails;

    private String status;
    /**
     * Both statuses are stored and parceled, but only status feeds getDisplayStatus.
     */
    private String standardStatus;

    private String publicRemarks;
    private String privateRemarks;

    private String propertyTypeCode;

    /**
     * Parceled with writeTypedList and rebuilt with ListingDocument.CREATOR. A listing built from
     * a parcel always has a non-null list here, possibly empty, while one built with the
     * no-argument constructor has null until setDocuments.
     */
    private List<ListingDocument> documents;

    /**
     * Coordinates kept as text, not numbers; parceled but not stored in the database row.
     */
    private String latitude;
    private String longitude;

    private int documentsCount;

    private String mlsId;

    //agents/offices
    private String listAgentFirstName;
    private String listAgentMiddleName;
    private String listAgentLastName;

    private String coListAgentFirstName;
    private String coListAgentMiddleName;
    private String coListAgentLastName;

    private String buyerAgentFirstName;
    private String buyerAgentMiddleName;
    private String buyerAgentLastName;

    private String coBuyerAgentFirstName;
    private String coBuyerAgentMiddleName;
    private String coBuyerAgentLastName;

    private String listOfficeName;
    private String coListOfficeName;
    private String buyerOfficeName;
    private String coBuyerOfficeName;

    /**
     * Agent and office ids, like the names above, are parceled in the order they are declared here
     * and are not stored in the database row.
     */
    private String listAgentId;
    private String coListAgentId;
    private String buyerAgentId;
    private String coBuyerAgentId;

    private String listOfficeId;
    private String coListOfficeId;
    private String buyerOfficeId;
    private String coBuyerOfficeId;

    //open houses
    private JsonArray openHousesJson;
    /**
     * Both open-house arrays stay raw JSON and are decoded into OpenHouse arrays only when
     * getOpenHouses or getTourOfHomes is called.
     */
    private JsonArray tourOfHomesJson;

    //rooms
    private Room[] rooms;

    //videos
    private Video[] videos;

    //virtual tours
    private VirtualTour[] virtualTours;

    /**
     * The type and time of the latest major change are stored, parceled and passed with status to
     * ListingUtil.buildStatusDisplay.
     */
    private String majorChangeType;
    private long majorChangeTime;

    /**
     * Parceled after the office ids rather than next to propertyTypeCode, so both parcel sides
     * must keep it at that spot.
     */
    private String propertyTypeClass;

    //showing instructions
    private String showingInstructions;
    private String showingPhoneNumber;
    private String lockBoxLocation;
    /**
     * Appended to the public remarks by getPublicRemarks. It is parceled but not stored in the
     * row, so a cursor-built listing returns publicRemarks unchanged.
     */
    private String supplement;

    //market information
    private String daysOnMarket;
    /**
     * Day counts are held as text rather than numbers.
     */
    private String cumulativeDaysOnMarket;

    private String privateOfficeRemarks;

    /**
     * Last value written to both the row and the parcel; also used by getDisplayStatus.
     */
    private String contingencyCode;

    /**
     * Used together with the setters and with initFromCursor; every field starts at null, zero or
     * false.
     */
    public Listing() {
    }

    public String getContingencyCode() {
        return contingencyCode;
    }

    public void setContingencyCode(String contingencyCode) {
        this.contingencyCode = contingencyCode;
    }

    public String getResourceUri() {
        return resourceUri;
    }

    public void setResourceUri(String resourceUri) {
        this.resourceUri = resourceUri;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(long expirationDate) {
        this.expirationDate = expirationDate;
    }

    public JsonObject getPermissionsJson() {
        return permissionsJson;
    }

    public void setPermissionsJson(JsonObject permissionsJson) {
        this.permissionsJson = permissionsJson;
    }

    public String getSmallLogoUri() {
        return smallLogoUri;
    }

    public void setSmallLogoUri(String smallLogoUri) {
        this.smallLogoUri = smallLogoUri;
    }

    public String getLogoText() {
        return logoText;
    }

    public void setLogoText(String logoText) {
        this.logoText = logoText;
    }

    public int getPhotosCount() {
        return photosCount;
    }

    public void setPhotosCount(int photosCount) {
        this.photosCount = photosCount;
    }

    public JsonArray getPhotosJson() {
        return photosJson;
    }

    public void setPhotosJson(JsonArray photosJson) {
        this.photosJson = photosJson;
    }

    /**
     * Formats currentPrice, not listPrice, through GeneralUtil.formatPrice; withCents is passed
     * through unchanged.
     */
    public String getPrice(boolean withCents) {
        return GeneralUtil.formatPrice(getCurrentPrice(), withCents);
    }

    public double getCurrentPrice() {
        return currentPrice;
    }

    public void setCurrentPrice(double currentPrice) {
        this.currentPrice = currentPrice;
    }

    public double getListPrice() {
        return listPrice;
    }

    public void setListPrice(double listPrice) {
        this.listPrice = listPrice;
    }

    public String getAddressLineOne() {
        return addressLineOne;
    }

    public void setAddressLineOne(String addressLineOne) {
        this.addressLineOne = addressLineOne;
    }

    public String getAddressLineTwo() {
        return addressLineTwo;
    }

    public void setAddressLineTwo(String addressLineTwo) {
        this.addressLineTwo = addressLineTwo;
    }

    public String getQuickDetails() {
        return quickDetails;
    }

    public void setQuickDetails(String quickDetails) {
        this.quickDetails = quickDetails;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStandardStatus() {
        return standardStatus;
    }

    public void setStandardStatus(String standardStatus) {
        this.standardStatus = standardStatus;
    }

    /**
     * Combines status, contingency code and the latest major change into one display string;
     * standardStatus plays no part.
     */
    public String getDisplayStatus() {
        return ListingUtil.buildStatusDisplay(status, contingencyCode, majorChangeType, majorChangeTime);
    }

    /**
     * When the supplement is non-empty, returns publicRemarks with the supplement joined on
     * directly, with no separator. For example, remarks "Large yard." and supplement " See
     * attached." give "Large yard. See attached.". A null or empty supplement returns the remarks
     * unchanged.
     */
    public String getPublicRemarks() {
        if(!Strings.isNullOrEmpty(getSupplement())) {
            return String.format("%s%s", publicRemarks, getSupplement());
        }

        return publicRemarks;
    }

    public void setPublicRemarks(String publicRemarks) {
        this.publicRemarks = publicRemarks;
    }

    public String getPrivateOfficeRemarks() {
        return privateOfficeRemarks;
    }

    public void setPrivateOfficeRemarks(String privateOfficeRemarks) {
        this.privateOfficeRemarks = privateOfficeRemarks;
    }

    public String getPrivateRemarks() {
        return privateRemarks;
    }

    public void setPrivateRemarks(String privateRemarks) {
        this.privateRemarks = privateRemarks;
    }

    public String getSupplement() {
        return supplement;
    }

    public void setSupplement(String supplement) {
        this.supplement = supplement;
    }

    public String getPropertyTypeCode() {
        return propertyTypeCode;
    }

    public void setPropertyTypeCode(String propertyTypeCode) {
        this.propertyTypeCode = propertyTypeCode;
    }

    public JsonObject getCustomFieldsJson() {
        return customFieldsJson;
    }

    public void setCustomFieldsJson(JsonObject customFieldsJson) {
        this.customFieldsJson = customFieldsJson;
    }

    public JsonObject getStandardFieldsJson() {
        return standardFieldsJson;
    }

    public void setStandardFieldsJson(JsonObject standardFieldsJson) {
        this.standardFieldsJson = standardFieldsJson;
    }

    public List<ListingDocument> getDocuments() {
        return documents;
    }

    public void setDocuments(List<ListingDocument> documents) {
        this.documents = documents;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public int getDocumentsCount() {
        return documentsCount;
    }

    public void setDocumentsCount(int documentsCount) {
        this.documentsCount = documentsCount;
    }

    public String getMlsId() {
        return mlsId;
    }

    public void setMlsId(String mlsId) {
        this.mlsId = mlsId;
    }

    public String getListAgentFirstName() {
        return listAgentFirstName;
    }

    public void setListAgentFirstName(String listAgentFirstName) {
        this.listAgentFirstName = listAgentFirstName;
    }

    public String getListAgentMiddleName() {
        return listAgentMiddleName;
    }

    public void setListAgentMiddleName(String listAgentMiddleName) {
        this.listAgentMiddleName = listAgentMiddleName;
    }

    public String getListAgentLastName() {
        return listAgentLastName;
    }

    public void setListAgentLastName(String listAgentLastName) {
        this.listAgentLastName = listAgentLastName;
    }

    public String getCoListAgentFirstName() {
        return coListAgentFirstName;
    }

    public void setCoListAgentFirstName(String coListAgentFirstName) {
        this.coListAgentFirstName = coListAgentFirstName;
    }

    public String getCoListAgentMiddleName() {
        return coListAgentMiddleName;
    }

    public void setCoListAgentMiddleName(String coListAgentMiddleName) {
        this.coListAgentMiddleName = coListAgentMiddleName;
    }

    public String getCoListAgentLastName() {
        return coListAgentLastName;
    }

    public void setCoListAgentLastName(String coListAgentLastName) {
        this.coListAgentLastName = coListAgentLastName;
    }

    public String getBuyerAgentFirstName() {
        return buyerAgentFirstName;
    }

    public void setBuyerAgentFirstName(String buyerAgentFirstName) {
        this.buyerAgentFirstName = buyerAgentFirstName;
    }

    public String getBuyerAgentMiddleName() {
        return buyerAgentMiddleName;
    }

    public void setBuyerAgentMiddleName(String buyerAgentMiddleName) {
        this.buyerAgentMiddleName = buyerAgentMiddleName;
    }

    public String getBuyerAgentLastName() {
        return buyerAgentLastName;
    }

    public void setBuyerAgentLastName(String buyerAgentLastName) {
        this.buyerAgentLastName = buyerAgentLastName;
    }

    public String getCoBuyerAgentFirstName() {
        return coBuyerAgentFirstName;
    }

    public void setCoBuyerAgentFirstName(String coBuyerAgentFirstName) {
        this.coBuyerAgentFirstName = coBuyerAgentFirstName;
    }

    public String getCoBuyerAgentMiddleName() {
        return coBuyerAgentMiddleName;
    }

    public void setCoBuyerAgentMiddleName(String coBuyerAgentMiddleName) {
        this.coBuyerAgentMiddleName = coBuyerAgentMiddleName;
    }

    public String getCoBuyerAgentLastName() {
        return coBuyerAgentLastName;
    }

    public void setCoBuyerAgentLastName(String coBuyerAgentLastName) {
        this.coBuyerAgentLastName = coBuyerAgentLastName;
    }

    public String getListOfficeName() {
        return listOfficeName;
    }

    public void setListOfficeName(String listOfficeName) {
        this.listOfficeName = listOfficeName;
    }

    public String getCoListOfficeName() {
        return coListOfficeName;
    }

    public void setCoListOfficeName(String coListOfficeName) {
        this.coListOfficeName = coListOfficeName;
    }

    public String getBuyerOfficeName() {
        return buyerOfficeName;
    }

    public void setBuyerOfficeName(String buyerOfficeName) {
        this.buyerOfficeName = buyerOfficeName;
    }

    public String getCoBuyerOfficeName() {
        return coBuyerOfficeName;
    }

    public void setCoBuyerOfficeName(String coBuyerOfficeName) {
        this.coBuyerOfficeName = coBuyerOfficeName;
    }

    public String getListAgentId() {
        return listAgentId;
    }

    public void setListAgentId(String listAgentId) {
        this.listAgentId = listAgentId;
    }

    public String getCoListAgentId() {
        return coListAgentId;
    }

    public void setCoListAgentId(String coListAgentId) {
        this.coListAgentId = coListAgentId;
    }

    public String getBuyerAgentId() {
        return buyerAgentId;
    }

    public void setBuyerAgentId(String buyerAgentId) {
        this.buyerAgentId = buyerAgentId;
    }

    public String getCoBuyerAgentId() {
        return coBuyerAgentId;
    }

    public void setCoBuyerAgentId(String coBuyerAgentId) {
        this.coBuyerAgentId = coBuyerAgentId;
    }

    public String getListOfficeId() {
        return listOfficeId;
    }

    public void setListOfficeId(String listOfficeId) {
        this.listOfficeId = listOfficeId;
    }

    public String getCoListOfficeId() {
        return coListOfficeId;
    }

    public void setCoListOfficeId(String coListOfficeId) {
        this.coListOfficeId = coListOfficeId;
    }

    public String getBuyerOfficeId() {
        return buyerOfficeId;
    }

    public void setBuyerOfficeId(String buyerOfficeId) {
        this.buyerOfficeId = buyerOfficeId;
    }

    public String getCoBuyerOfficeId() {
        return coBuyerOfficeId;
    }

    public void setCoBuyerOfficeId(String coBuyerOfficeId) {
        this.coBuyerOfficeId = coBuyerOfficeId;
    }

    /**
     * Decodes openHousesJson into new OpenHouse objects on every call, so changes to a returned
     * array are not kept. A null JSON field gives a null array. Only the Gson-mapped fields are
     * set, so callers must call parseAdditionalInfo on each entry before reading area, host or
     * phone.
     */
    public OpenHouse[] getOpenHouses() {
        // Called only for its side effect: it creates the gson field on first use, which the next
        // line reads directly.
        getGson();
        return gson.fromJson(openHousesJson, OpenHouse[].class);
    }

    public JsonArray getOpenHousesJson() {
        return openHousesJson;
    }

    public void setOpenHousesJson(JsonArray openHousesJson) {
        this.openHousesJson = openHousesJson;
    }

    /**
     * Same decoding as getOpenHouses, applied to the tour-of-homes array and producing the same
     * OpenHouse type.
     */
    public OpenHouse[] getTourOfHomes() {
        getGson();
        return gson.fromJson(tourOfHomesJson, OpenHouse[].class);
    }

    public JsonArray getTourOfHomesJson() {
        return tourOfHomesJson;
    }

    public void setTourOfHomesJson(JsonArray tourOfHomesJson) {
        this.tourOfHomesJson = tourOfHomesJson;
    }

    public Room[] getRooms() {
        return rooms;
    }

    public void setRooms(Room[] rooms) {
        this.rooms = rooms;
    }

    public Video[] getVideos() {
        return videos;
    }

    public void setVideos(Video[] videos) {
        this.videos = videos;
    }

    public VirtualTour[] getVirtualTours() {
        return virtualTours;
    }

    public void setVirtualTours(VirtualTour[] virtualTours) {
        this.virtualTours = virtualTours;
    }

    public String getMajorChangeType() {
        return majorChangeType;
    }

    public void setMajorChangeType(String majorChangeType) {
        this.majorChangeType = majorChangeType;
    }

    public long getMajorChangeTime() {
        return majorChangeTime;
    }

    public void setMajorChangeTime(long majorChangeTime) {
        this.majorChangeTime = majorChangeTime;
    }

    /**
     * Builds one database row. The keys are the column names initFromCursor reads back, so a key
     * renamed on one side must be renamed on the other.
     */
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("listingId", id);
        contentValues.put("resourceUri", resourceUri);
        // A null JSON array is stored as an empty string rather than an SQL null; a non-null one
        // is stored as its JSON text.
        contentValues.put("photosJson", photosJson == null ? "" : photosJson.toString());
        contentValues.put("openHousesJson",
                openHousesJson == null ? "" : openHousesJson.toString());
        contentValues.put("tourOfHomesJson",
                tourOfHomesJson == null ? "" : tourOfHomesJson.toString());
        contentValues.put("majorChangeType", majorChangeType);
        contentValues.put("majorChangeTime", majorChangeTime);
        contentValues.put("addressLineOne", addressLineOne);
        contentValues.put("addressLineTwo", addressLineTwo);
        contentValues.put("quickDetails", quickDetails);
        // currentPrice goes under the column name price, which initFromCursor reads back into
        // currentPrice.
        contentValues.put("price", currentPrice);
        contentValues.put("status", status);
        contentValues.put("standardStatus", standardStatus);
        // Stores the field as set rather than getPublicRemarks, so the supplement is never written
        // into the row.
        contentValues.put("publicRemarks", publicRemarks);
        contentValues.put("contingencyCode", contingencyCode);
        return contentValues;
    }

    /**
     * Reads the stored subset of the listing's fields from a cursor; not every field is restored.
     *
     * @param cursor Cursor
     */
    public void initFromCursor(Cursor cursor) {
        // A local Gson, separate from the lazily created field, parses the three JSON columns back
        // into arrays. The cursor must already be on a row, and every column named below must be
        // in its projection, because getColumnIndex returns -1 for a missing one.
        Gson gson = new Gson();
        setId(cursor.getString(cursor.getColumnIndex("listingId")));
        setResourceUri(cursor.getString(cursor.getColumnIndex("resourceUri")));
        setPhotosJson(gson.fromJson(cursor.getString(
                cursor.getColumnIndex("photosJson")), JsonArray.class));
        setOpenHousesJson(gson.fromJson(cursor.getString(
                cursor.getColumnIndex("openHousesJson")), JsonArray.class));
        setTourOfHomesJson(gson.fromJson(cursor.getString(
                cursor.getColumnIndex("tourOfHomesJson")), JsonArray.class));
        setMajorChangeType(cursor.getString(cursor.getColumnIndex("majorChangeType")));
        // Read as a long to match the long put by getContentValues.
        setMajorChangeTime(cursor.getLong(cursor.getColumnIndex("majorChangeTime")));
        setAddressLineOne(cursor.getString(cursor.getColumnIndex("addressLineOne")));
        setAddressLineTwo(cursor.getString(cursor.getColumnIndex("addressLineTwo")));
        setQuickDetails(cursor.getString(cursor.getColumnIndex("quickDetails")));
        setCurrentPrice(cursor.getDouble(cursor.getColumnIndex("price")));
        setStatus(cursor.getString(cursor.getColumnIndex("status")));
        setStandardStatus(cursor.getString(cursor.getColumnIndex("standardStatus")));
        setPublicRemarks(cursor.getString(cursor.getColumnIndex("publicRemarks")));
        setContingencyCode(cursor.getString(cursor.getColumnIndex("contingencyCode")));
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    public String getPropertyTypeClass() {
        return propertyTypeClass;
    }

    public void setPropertyTypeClass(String propertyTypeClass) {
        this.propertyTypeClass = propertyTypeClass;
    }

    @Override
    public String toString() {
        // Debug text only; the trailing newline puts each listing on its own line when several are
        // printed together.
        return "Listing: " + id + ", currentPrice: " + currentPrice + ", propertyTypeCode: " +
                propertyTypeCode + ", status:" + status + ", standardStatus:" + standardStatus + ", location: " +
                latitude + ", photosCount: " + photosCount + " " + longitude + "\n";
    }

    public String getShowingInstructions() {
        return showingInstructions;
    }

    public void setShowingInstructions(String showingInstructions) {
        this.showingInstructions = showingInstructions;
    }

    public String getShowingPhoneNumber() {
        return showingPhoneNumber;
    }

    public void setShowingPhoneNumber(String showingPhoneNumber) {
        this.showingPhoneNumber = showingPhoneNumber;
    }

    public String getLockBoxLocation() {
        return lockBoxLocation;
    }

    public void setLockBoxLocation(String lockBoxLocation) {
        this.lockBoxLocation = lockBoxLocation;
    }

    public String getCumulativeDaysOnMarket() {
        return cumulativeDaysOnMarket;
    }

    public void setCumulativeDaysOnMarket(String cumulativeDaysOnMarket) {
        this.cumulativeDaysOnMarket = cumulativeDaysOnMarket;
    }

    public String getDaysOnMarket() {
        return daysOnMarket;
    }

    public void setDaysOnMarket(String daysOnMarket) {
        this.daysOnMarket = daysOnMarket;
    }

    /**
     * Created on demand by getGson and then reused by the open-house decoders, writeToParcel and
     * the Parcel constructor; it is not itself written to the parcel.
     */
    private Gson gson;

    /**
     * Creates the Gson on the first call and returns the same instance on every later call.
     */
    private Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Gson gson = getGson();
        dest.writeString(resourceUri);
        dest.writeString(id);

        dest.writeLong(expirationDate);

        dest.writeString(smallLogoUri);
        dest.writeString(logoText);
        dest.writeInt(photosCount);

        // The four raw JSON values go out as JSON text; a null value becomes the text the reader
        // checks for.
        dest.writeString(gson.toJson(photosJson));
        dest.writeString(gson.toJson(permissionsJson));

        dest.writeString(gson.toJson(openHousesJson));
        dest.writeString(gson.toJson(tourOfHomesJson));

        dest.writeString(majorChangeType);
        dest.writeLong(majorChangeTime);

        dest.writeDouble(currentPrice);
        dest.writeDouble(listPrice);
        dest.writeString(addressLineOne);
        dest.writeString(addressLineTwo);
        dest.writeString(quickDetails);
        dest.writeString(status);
        dest.writeString(standardStatus);

        dest.writeString(publicRemarks);
        dest.writeString(privateRemarks);

        dest.writeString(propertyTypeCode);

        // Each document is written by its own parcel writer, and the reader needs
        // ListingDocument.CREATOR at the same position to rebuild it.
        dest.writeTypedList(documents);

        dest.writeString(latitude);
        dest.writeString(longitude);

        dest.writeInt(documentsCount);

        dest.writeString(mlsId);

        //agents/offices
        dest.writeString(listAgentFirstName);
        dest.writeString(listAgentMiddleName);
        dest.writeString(listAgentLastName);

        dest.writeString(coListAgentFirstName);
        dest.writeString(coListAgentMiddleName);
        dest.writeString(coListAgentLastName);

        dest.writeString(buyerAgentFirstName);
        dest.writeString(buyerAgentMiddleName);
        dest.writeString(buyerAgentLastName);

        dest.writeString(coBuyerAgentFirstName);
        dest.writeString(coBuyerAgentMiddleName);
        dest.writeString(coBuyerAgentLastName);

        dest.writeString(listOfficeName);
        dest.writeString(coListOfficeName);
        dest.writeString(buyerOfficeName);
        dest.writeString(coBuyerOfficeName);

        dest.writeString(listAgentId);
        dest.writeString(coListAgentId);
        dest.writeString(buyerAgentId);
        dest.writeString(coBuyerAgentId);

        dest.writeString(listOfficeId);
        dest.writeString(coListOfficeId);
        dest.writeString(buyerOfficeId);
        dest.writeString(coBuyerOfficeId);

        dest.writeString(propertyTypeClass);

        //showing instructions
        dest.writeString(showingInstructions);
        dest.writeString(showingPhoneNumber);
        dest.writeString(lockBoxLocation);
        dest.writeString(supplement);

        //market info
        dest.writeString(daysOnMarket);
        dest.writeString(cumulativeDaysOnMarket);

        dest.writeString(privateOfficeRemarks);
        dest.writeString(contingencyCode);
    }

    /**
     * Used only by CREATOR; it performs the reads in exactly the order writeToParcel wrote them.
     */
    private Listing(Parcel in) {
        // readTypedList fills a list it is given rather than returning a new one, so the list must
        // exist first. No field is set yet at this point, so the check always creates it.
        if (documents == null) {
            documents = new ArrayList<>();
        }

        // Builds the gson field here too, so the rebuilt listing can decode open houses later
        // without making another Gson.
        Gson gson = getGson();

        resourceUri = in.readString();
        id = in.readString();

        expirationDate = in.readLong();

        smallLogoUri = in.readString();
        logoText = in.readString();
        photosCount = in.readInt();

        // Gson writes a null JsonObject or JsonArray as the four-character text "null". These
        // fields check for that text and leave the field null instead of parsing it.
        String parsedJson = in.readString();
        if (!"null".equals(parsedJson)) {
            photosJson = gson.fromJson(parsedJson, JsonArray.class);
        }

        parsedJson = in.readString();
        if (!"null".equals(parsedJson)) {
            permissionsJson = gson.fromJson(parsedJson, JsonObject.class);
        }

        parsedJson = in.readString();
        if (!"null".equals(parsedJson)) {
            openHousesJson = gson.fromJson(parsedJson, JsonArray.class);
        }

        parsedJson = in.readString();
        if (!"null".equals(parsedJson)) {
            tourOfHomesJson = gson.fromJson(parsedJson, JsonArray.class);
        }

        majorChangeType = in.readString();
        majorChangeTime = in.readLong();

        currentPrice = in.readDouble();
        listPrice = in.readDouble();

        addressLineOne = in.readString();
        addressLineTwo = in.readString();
        quickDetails = in.readString();

        status = in.readString();
        standardStatus = in.readString();

        publicRemarks = in.readString();
        privateRemarks = in.readString();

        propertyTypeCode = in.readString();

        // Matches writeTypedList in writeToParcel; it reads into the list created at the top of
        // this constructor.
        in.readTypedList(documents, ListingDocument.CREATOR);

        latitude = in.readString();
        longitude = in.readString();

        documentsCount = in.readInt();

        mlsId = in.readString();

        //agents/offices
        listAgentFirstName = in.readString();
        listAgentMiddleName = in.readString();
        listAgentLastName = in.readString();

        coListAgentFirstName = in.readString();
        coListAgentMiddleName = in.readString();
        coListAgentLastName = in.readString();

        buyerAgentFirstName = in.readString();
        buyerAgentMiddleName = in.readString();
        buyerAgentLastName = in.readString();

        coBuyerAgentFirstName = in.readString();
        coBuyerAgentMiddleName = in.readString();
        coBuyerAgentLastName = in.readString();

        listOfficeName = in.readString();
        coListOfficeName = in.readString();
        buyerOfficeName = in.readString();
        coBuyerOfficeName = in.readString();

        listAgentId = in.readString();
        coListAgentId = in.readString();
        buyerAgentId = in.readString();
        coBuyerAgentId = in.readString();

        listOfficeId = in.readString();
        coListOfficeId = in.readString();
        buyerOfficeId = in.readString();
        coBuyerOfficeId = in.readString();

        propertyTypeClass = in.readString();

        showingInstructions = in.readString();
        showingPhoneNumber = in.readString();
        lockBoxLocation = in.readString();
        supplement = in.readString();

        daysOnMarket = in.readString();
        cumulativeDaysOnMarket = in.readString();

        privateOfficeRemarks = in.readString();
        contingencyCode = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild listings from a parcel; newArray only
     * allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<Listing> CREATOR
            = new Parcelable.Creator<Listing>() {
        @Override
        public Listing createFromParcel(Parcel in) {
            return new Listing(in);
        }

        @Override
        public Listing[] newArray(int size) {
            return new Listing[size];
        }
    };

    /**
     * One room as Gson maps it: Fields arrives as an array of small maps, and mergeFields flattens
     * them into the single map that getFields returns.
     */
    public static class Room {

        @SerializedName("Fields")
        private Map<String, String>[] rawFields;

        private Map<String, String> fields;

        /**
         * Must be called after Gson has filled rawFields and before getFields, which returns null
         * until then. Each call builds a fresh map, and later maps overwrite earlier ones on a
         * shared key. For example, [{Type=Bedroom},{Level=Main},{Type=Den}] gives {Type=Den,
         * Level=Main}. The capacity of 4 is only a starting size.
         */
        public void mergeFields() {
            fields = new HashMap<>(4);
            for (Map<String, String> rawField : rawFields) {
                fields.putAll(rawField);
            }
        }

        public Map<String, String> getFields() {
            return fields;
        }

        @Override
        public String toString() {
            return "Room{" +
                    "fields=" + fields +
                    '}';
        }
    }

    /**
     * Video entry mapped by Gson from the Name, Caption and ObjectHtml keys; it has getters only.
     */
    public static class Video {

        @SerializedName("Name")
        private String name;

        @SerializedName("Caption")
        private String caption;

        @SerializedName("ObjectHtml")
        private String objectHtml;

        public String getName() {
            return name;
        }

        public String getCaption() {
            return caption;
        }

        public String getObjectHtml() {
            return objectHtml;
        }
    }

    /**
     * Virtual tour entry mapped by Gson from the Name and Uri keys; it has getters only.
     */
    public static class VirtualTour {
        @SerializedName("Name")
        private String name;

        @SerializedName("Uri")
        private String uri;

        public String getName() {
            return name;
        }

        public String getUri() {
            return uri;
        }
    }

    /**
     * Gson mapping of a permissions object: the overall Editable flag, the finer EditableSettings
     * flags and the allowed status changes. A missing key leaves false or null.
     */
    public static class Permissions {

        @SerializedName("Editable")
        private boolean editable;

        @SerializedName("EditableSettings")
        private EditableSettings editableSettings;

        @SerializedName("AvailableStatusChanges")
        private String[] availableStatusChanges;

        public boolean isEditable() {
            return editable;
        }

        public EditableSettings getEditableSettings() {
            return editableSettings;
        }

        public String[] getAvailableStatusChanges() {
            return availableStatusChanges;
        }

        @Override
        public String toString() {
            return "Permissions{" +
                    "editable=" + editable +
                    ", editableSettings=" + editableSettings +
                    ", availableStatusChanges=" + Arrays.toString(availableStatusChanges) +
                    '}';
        }

        /**
         * Edit flags for status, price and photos; each is false when its key is absent.
         */
        public static class EditableSettings {

            @SerializedName("StatusChange")
            private boolean statusChange;

            @SerializedName("PriceChange")
            private boolean priceChange;

            @SerializedName("Photos")
            private boolean photos;

            public boolean isStatusChange() {
                return statusChange;
            }

            public boolean isPriceChange() {
                return priceChange;
            }

            public boolean isPhotos() {
                return photos;
            }

            @Override
            public String toString() {
                return "EditableSettings{" +
                        "statusChange=" + statusChange +
                        ", priceChange=" + priceChange +
                        ", photos=" + photos +
                        '}';
            }
        }
    }

    /**
     * One open-house or tour entry. Date, times and comments come straight from Gson. Area, host
     * and phone stay null until parseAdditionalInfo copies them out of the AdditionalInfo array.
     */
    public static class OpenHouse {

        @SerializedName("Date")
        private String date;

        @SerializedName("StartTime")
        private String startTime;

        @SerializedName("EndTime")
        private String endTime;

        @SerializedName("Comments")
        private String comments;

        @SerializedName("AdditionalInfo")
        private Map<String, String>[] rawAdditionalInfo;

        private Map<String, String> additionalInfo;
        private String area;
        private String hostedPhone;
        private String hostedBy;

        public OpenHouse() {

        }

        public String getDate() {
            return date;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getComments() {
            return comments;
        }

        /**
         * Merges the AdditionalInfo maps into one, with later keys winning, then copies out the
         * Area, Hosted Phone and Hosted By entries. Returns false when no array was received;
         * otherwise returns whether at least one of the three values is non-empty. For example,
         * [{Area=North},{Hosted By=Host}] sets area and hostedBy, leaves hostedPhone null and
         * returns true.
         */
        public boolean parseAdditionalInfo() {
            // Without an array, additionalInfo is not built and the three values keep what they
            // held, which is null on a fresh object.
            if (rawAdditionalInfo == null) {
                return false;
            }
            // The capacity of 3 matches the three keys read below but is only a starting size.
            additionalInfo = new HashMap<>(3);
            for (Map<String, String> rawAdditionalPair : rawAdditionalInfo) {
                additionalInfo.putAll(rawAdditionalPair);
            }

            //pre-determine what is included in the additional info
            area = additionalInfo.get("Area");
            hostedPhone = additionalInfo.get("Hosted Phone");
            hostedBy = additionalInfo.get("Hosted By");


            return !Strings.isNullOrEmpty(hostedBy) ||
                    !Strings.isNullOrEmpty(hostedPhone) ||
                    !Strings.isNullOrEmpty(area);
        }

        public String getHostedBy() {
            return hostedBy;
        }

        public String getHostedPhone() {
            return hostedPhone;
        }

        public String getArea() {
            return area;
        }

        @Override
        public String toString() {
            return "OpenHouses{" +
                    "date='" + date + '\'' +
                    ", startTime='" + startTime + '\'' +
                    ", endTime='" + endTime + '\'' +
                    ", comments='" + comments + '\'' +
                    ", hostedBy='" + hostedBy + '\'' +
                    ", hostedPhone='" + hostedPhone + '\'' +
                    ", area='" + area + '\'' +
                    '}';
        }
    }

    /**
     * Used to edit the listings list price and/or expiration date.
     */
    public static class EditListingRequest {

        /**
         * A whole-number long, so any cents in a price must be dropped or rounded by the caller
         * before it is set.
         */
        @SerializedName("ListPrice")
        private long listPrice;

        /**
         * Held as yyyy-MM-dd text and set only through the long setter below.
         */
        @SerializedName("ExpirationDate")
        private String expirationDate;

        public EditListingRequest() {
        }

        /**
         * Setters return this so a request can be built in one chain, as in new
         * EditListingRequest().setListPrice(250000).setExpirationDate(time).
         */
        public EditListingRequest setListPrice(long listPrice) {
            this.listPrice = listPrice;
            return this;
        }

        /**
         * Converts the long through DateUtil.format with the yyyy-MM-dd pattern, unlike
         * Listing.expirationDate, which stays a long.
         */
        public EditListingRequest setExpirationDate(long expirationDate) {
            this.expirationDate = DateUtil.format(expirationDate, "yyyy-MM-dd");
            return this;
        }

        /**
         * Each call makes a new SparkRequest and sets this request as its data.
         */
        public SparkRequest<EditListingRequest> getSparkRequest() {
            SparkRequest<EditListingRequest> sparkRequest = new SparkRequest<>();
            sparkRequest.setData(this);
            return sparkRequest;
        }

    }
}
