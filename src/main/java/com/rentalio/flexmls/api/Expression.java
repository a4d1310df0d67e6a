/*
 * Models one condition of a search filter as Gson reads it: field, operator, value and
 * conjunction, plus level, block group and conjunction level numbers for grouping. Only
 * conjunction, field, operator and value have getters. The rest are read only by toString.
 */
package com.rentalio.flexmls.api;

import com.google.gson.annotations.SerializedName;

public class Expression
{
  /**
   * Package-visible key names for the operator and value, equal to the serialized names of those
   * fields below.
   */
  static final String OPERATOR = "operator";
  static final String VALUE = "value";

  @SerializedName("type") private String type;
  @SerializedName("condition") private String condition;
  @SerializedName("field") private String field;
  @SerializedName("operator") private String operator;
  /**
   * Declared as Object, so Gson fills it with whatever JSON type arrives, such as a string, a
   * number, a list or a map.
   */
  @SerializedName("value") protected Object value;
  @SerializedName("conjunction") private String conjunction;
  @SerializedName("level") private int level;
  @SerializedName("block_group") private int blockGroup;
  @SerializedName("custom_field") private boolean customField;
  @SerializedName("conjunction_level") private int conjunctionLevel;

  public String getConjunction ( )
  {
    return conjunction;
  }

  public String getField ( )
  {
    return field;
  }

  public String getOperator ( )
  {
    return operator;
  }

  public Object getValue ( )
  {
    return value;
  }

  /**
   * Leaves value out of the text and lists the other nine fields.
   */
  @Override
  public String toString ( )
  {
    return "Expression{" +
        "type='" + type + '\'' +
        ", condition='" + condition + '\'' +
        ", field='" + field + '\'' +
        ", operator='" + operator + '\'' +
        ", conjunction='" + conjunction + '\'' +
        ", level=" + level +
        ", blockGroup=" + blockGroup +
        ", customField=" + customField +
        ", conjunctionLevel=" + conjunctionLevel +
        '}';
  }
}
