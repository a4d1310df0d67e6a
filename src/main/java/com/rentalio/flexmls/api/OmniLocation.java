/*
 * Wraps one omni-search hit that is either a field match or a listing match, told apart by
 * comparing the Type string with the names of the nested Type enum. getDisplayName and
 * toLocationItem branch on that string and read only the nested object that matches it, while
 * getSparkQl always reads the field part. Field is private, so outside code reaches its data only
 * through these methods.
 */
package com.rentalio.flexmls.api;

import com.google.gson.annotations.SerializedName;

public class OmniLocation {
    public enum Type {Field, Listing}

    @SerializedName("Type")
    private String type;

    @SerializedName("Field")
    private Field field;

    @SerializedName("Listing")
    private Listing listing;

    public String getType() {
        return type;
    }

    public Listing getListing() {
        return listing;
    }

    public String getDisplayName() {
        // A Field hit shows the value and then the field name, so value "Springfield" with name
        // "City" gives "Springfield (City)". A Listing hit shows the address followed by the
        // literal type, as "12 Main St (Listing)". Any other type, including null, gives the empty
        // string.
        if (Type.Field.name().equals(type)) {
            return String.format("%s (%s)", field.getValue(), field.getName());
        }
        if (Type.Listing.name().equals(type)) {
            return String.format("%s (%s)", listing.getAddress(), type);

        }
        return "";
    }

    public String getSparkQl() {
        return field.getSparkQl();
    }

    public LocationItem toLocationItem() {
        // Only field hits become a LocationItem; listing hits and unknown types return null, so
        // callers must check the result.
        if (Type.Field.name().equals(type)) {
            return field.toLocationItem();
        }
        return null;

    }

    @Override
    public String toString() {
        return "OmniLocation{" +
                "type='" + type + '\'' +
                ", field=" + field +
                '}';
    }

    public static class Listing {
        @SerializedName("Address")
        private String address;

        @SerializedName("Id")
        private String id;

        @SerializedName("MlsId")
        private String mlsId;

        @SerializedName("Number")
        private String mlsNumber;

        public String getAddress() {
            return address;
        }

        public String getId() {
            return id;
        }

        public String getMlsId() {
            return mlsId;
        }

        public String getMlsNumber() {
            return mlsNumber;
        }

        @Override
        public String toString() {
            return "Listing{" +
                    "id='" + id + '\'' +
                    ", mlsId='" + mlsId + '\'' +
                    ", mlsNumber='" + mlsNumber + '\'' +
                    ", address='" + address + '\'' +
                    '}';
        }
    }

    private static class Field {
        @SerializedName("Id")
        private String id;

        @SerializedName("Name")
        private String name;

        @SerializedName("Operator")
        private String operator;

        @SerializedName("SparkQl")
        private String sparkQl;

        @SerializedName("Value")
        private String value;

        public String getId() {
            return id;
        }

        private String getName() {
            return name;
        }

        private String getValue() {
            return value;
        }

        private String getSparkQl() {
            return sparkQl;
        }

        /**
         * Passes name, id and value in that order to the LocationItem constructor.
         */
        private LocationItem toLocationItem() {
            return new LocationItem(name, id, value);
        }


        @Override
        public String toString() {
            return "Field{" +
                    "id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    ", value='" + value + '\'' +
                    ", operator='" + operator + '\'' +
                    ", sparkQl='" + sparkQl + '\'' +
                    '}';
        }
    }
}
