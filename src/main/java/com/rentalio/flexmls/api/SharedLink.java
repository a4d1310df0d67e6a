/*
 * Models a shared link returned by the service and builds the request bodies that create one. Each
 * request subclass fills a two-entry map: the link type's enum name goes under "Type", and a
 * single target goes under its own key. The target is a search id, a list of listing ids or a cart
 * id. getSparkRequest wraps that map as the request data.
 */
package com.rentalio.flexmls.api;

import com.rentalio.flexmls.util.GeneralUtil;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SharedLink {
    
    private static final String LOG_TAG = GeneralUtil.logTagForClass(SharedLink.class);
    
    /**
     * The constant names are sent as they stand, so Direct becomes "Type":"Direct".
     */
    public enum Type {Direct, Indirect};

    @SerializedName("Id")
    private String id;

    @SerializedName("ResourceUri")
    private String resourceUri;

    @SerializedName("SharedUri")
    private String sharedUri;

    @SerializedName("Mode")
    private String mode;

    @SerializedName("Type")
    private String type;

    @SerializedName("ListingCart")
    private ListingCart listingCart;

    @SerializedName("ListingIds")
    private List<String> listingIds;

    @SerializedName("SavedSearch")
    private SavedSearch savedSearch;

    public String getId() {
        return id;
    }

    public String getSharedUri() {
        return sharedUri;
    }

    public ListingCart getListingCart() {
        return listingCart;
    }

    @Override
    public String toString() {
        return "SharedLink{" +
                "id='" + id + '\'' +
                ", resourceUri='" + resourceUri + '\'' +
                ", sharedUri='" + sharedUri + '\'' +
                ", mode='" + mode + '\'' +
                ", type='" + type + '\'' +
                ", listingCart='" + listingCart + '\'' +
                ", listingIds=" + listingIds +
                ", savedSearch=" + savedSearch +
                '}';
    }

    public static abstract class SharedLinkRequest {

        private Map<String, Object> map;

        /**
         * For example, new CartSharedLinkRequest(Type.Indirect, "c9") yields
         * {"Type":"Indirect","CartId":"c9"}. A null type throws NullPointerException at
         * type.name().
         */
        protected SharedLinkRequest(Type type, String valueKey, Object value) {
            map = new HashMap<String, Object>(2);
            map.put("Type", type.name());
            map.put(valueKey, value);
        }

        /**
         * Each call makes a new envelope around this object's map.
         */
        public SparkRequest<Map<String, Object>> getSparkRequest() {
            SparkRequest<Map<String, Object>> sparkRequest = new SparkRequest<Map<String, Object>>();
            sparkRequest.setData(map);
            return sparkRequest;
        }
    }

    public static class SearchSharedLinkRequest extends SharedLinkRequest {

        public SearchSharedLinkRequest(Type type, String searchId) {
            super(type, "SearchId", searchId);
        }
    }

    public static class ListingsSharedLinkRequest extends SharedLinkRequest {

        public ListingsSharedLinkRequest(Type type, List<String> listingIds) {
            super(type, "ListingIds", listingIds);
        }
    }

    public static class CartSharedLinkRequest extends SharedLinkRequest {

        public CartSharedLinkRequest(Type type, String cartId) {
            super(type, "CartId", cartId);
        }
    }
}
