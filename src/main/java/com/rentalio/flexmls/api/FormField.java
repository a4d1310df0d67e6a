/*
 * Holds one search field parsed by Gson as a name plus expressions, and reduces the first
 * expression to a small map for the form. Parcel creation reads only Field's state, so field and
 * expressions are null after unparceling.
 */
package com.rentalio.flexmls.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.CharMatcher;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormField extends Field {
    private static final String LEFT = "left";
    private static final String RIGHT = "right";

    @SerializedName("Field")
    private String field;

    @SerializedName("Expressions")
    private List<Expression> expressions;

    /**
     * Only the first expression is used, and its conjunction is stored under the operator key.
     * Single quotes are trimmed from string values, so "'Active'" becomes "Active". With a
     * two-item list and the Bt operator, ["'100'","'200'"] becomes left "100" and right "200"; any
     * other list stays whole under value. Null or empty expressions give an empty map, and list
     * entries must be Strings.
     */
    public Map<String, Object> getFieldMap() {
        Map<String, Object> m = new HashMap<>(1);
        if (expressions != null && expressions.size() > 0) {
            Expression e = expressions.get(0);
            m.put("operator", e.getConjunction());
            Object value = e.getValue();
            if (value instanceof String) {
                m.put("value", CharMatcher.is('\'').trimFrom((CharSequence) value));
            } else if (value instanceof List) {
                List<String> list = new ArrayList<>();
                List orig = (List) value;
                for (Object entry : orig) {
                    String entryString = (String) entry;
                    list.add(CharMatcher.is('\'').trimFrom(entryString));
                }
                if (list.size() == 2) {
                    if ("Bt".equals(e.getOperator())) {
                        m.put(LEFT, list.get(0));
                        m.put(RIGHT, list.get(1));
                    }
                    else {
                        m.put("value", list);
                    }
                }
                else {
                    m.put("value", list);
                }
            }
        }
        return m;
    }

    public static final Parcelable.Creator<FormField> CREATOR = new Parcelable.Creator<FormField>() {
        @Override
        public FormField createFromParcel(Parcel in) {
            return new FormField(in);
        }

        @Override
        public FormField[] newArray(int size) {
            return new FormField[size];
        }
    };

    public FormField(Parcel in) {
        super(in);
    }
}
