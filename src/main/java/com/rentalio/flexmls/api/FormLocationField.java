/*
 * Turns a location field's Gson-parsed expressions into LocationItem entries for display. It
 * handles character matches and radius shapes, and skips every other case.
 */
package com.rentalio.flexmls.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.CharMatcher;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FormLocationField extends Field {
    @SerializedName("Expressions")
    private List<SingleValueExpression> expressions;

    /**
     * The field's own type is checked for each expression. Character values lose their surrounding
     * single quotes. A radius needs two parameters whose first splits on one space into two
     * numbers: ["40.1 -105.2","2.5"] gives latitude 40.1, longitude -105.2, radius 2.5 and the
     * display "40.1,-105.2". Other shapes and other parameter counts add nothing, and non-numeric
     * parts throw NumberFormatException.
     */
    public List<LocationItem> getLocationItems() {
        List<LocationItem> list = new ArrayList<>();
        if (expressions != null) {
            for (SingleValueExpression expression : expressions) {
                if (Type.Character.name().equals(getType())) {
                    String v = CharMatcher.is('\'').trimFrom(expression.getValue());
                    LocationItem li = new LocationItem(expression.getField(), v);
                    list.add(li);
                } else if (Type.Shape.name().equals(getType()) && "radius".equals(expression.getFunctionName())) {
                    List<String> params = expression.getFunctionParameters();
                    if (params.size() == 2) {
                        String[] coords = params.get(0).split(" ");
                        if (coords.length == 2) {
                            LocationItemExt li = new LocationItemExt();
                            li.setLatitude(Double.valueOf(coords[0]));
                            li.setLongitude(Double.valueOf(coords[1]));
                            li.setRadius(Float.valueOf(params.get(1)));
                            li.setDisplayValue(String.format("%s,%s", li.getLatitude(), li.getLongitude()));
                            li.setFieldDisplayValue("LocationItemNameRadius");
                            list.add(li);
                        }
                    }
                }
            }
        }
        return list;
    }

    public static final Parcelable.Creator<FormLocationField> CREATOR = new Parcelable.Creator<FormLocationField>() {
        @Override
        public FormLocationField createFromParcel(Parcel in) {
            return new FormLocationField(in);
        }

        @Override
        public FormLocationField[] newArray(int size) {
            return new FormLocationField[size];
        }
    };

    public FormLocationField(Parcel in) {
        super(in);
    }
}
