/*
 * Holds the labels for six room attributes, one nested Field per attribute, each keyed by a public
 * constant. The same constants are the Gson key names and are visible to other code, so changing
 * one changes which JSON key this class reads.
 */
package com.rentalio.flexmls.api;

import com.google.gson.annotations.SerializedName;

public class RoomsMeta {
    public static final String ROOM_TYPE = "RoomType";
    public static final String ROOM_LEVEL = "RoomLevel";
    /**
     * Unlike the other keys, this one is lower case with an underscore; Gson matches names
     * exactly, so it must stay as written to be read.
     */
    public static final String ROOM_NBR = "room_nbr";
    public static final String ROOM_LENGTH = "RoomLength";
    public static final String ROOM_WIDTH = "RoomWidth";
    public static final String ROOM_DESCRIPTION = "RoomDescription";

    @SerializedName(ROOM_TYPE)
    private Field type;

    @SerializedName(ROOM_LEVEL)
    private Field level;

    @SerializedName(ROOM_NBR)
    private Field numberOfRoom;

    @SerializedName(ROOM_LENGTH)
    private Field length;

    @SerializedName(ROOM_WIDTH)
    private Field width;

    @SerializedName(ROOM_DESCRIPTION)
    private Field description;

    /**
     * Carries only the Label of an attribute; Gson skips any other keys in that JSON object.
     */
    public static class Field {
        @SerializedName("Label")
        private String label;

        public String getLabel() {
            return label;
        }

        @Override
        public String toString() {
            return "Field{" +
                    "label='" + label + '\'' +
                    '}';
        }
    }

    public Field getType() {
        return type;
    }

    public Field getLevel() {
        return level;
    }

    public Field getNumberOfRoom() {
        return numberOfRoom;
    }

    public Field getLength() {
        return length;
    }

    public Field getWidth() {
        return width;
    }

    public Field getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "RoomsMeta{" +
                "type=" + type +
                ", level=" + level +
                ", numberOfRoom=" + numberOfRoom +
                ", length=" + length +
                ", width=" + width +
                ", description=" + description +
                '}';
    }
}
