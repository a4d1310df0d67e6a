/*
 * Describes a labeled group of fields for one property type. It keeps the group's field order
 * items and a lazily built list of their fully qualified names. Setting the items also recomputes
 * the boolean-only flag through the application's data manager, so that flag follows the last call
 * to setFieldOrderItems.
 */
package com.rentalio.flexmls.api;

import com.rentalio.flexmls.FlexMlsApplication;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FOSFieldGroup
{
  private String label;
  private String name;
  private boolean containsOnlyBooleanFields;
  private String propertyTypeCode;
  private List<FieldOrderItem> fieldOrderItems;
  private List<String> orderedFieldNames;

  public String getLabel()
  {
    return label;
  }

  public void setLabel(String label)
  {
    this.label = label;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public boolean containsOnlyBooleanFields()
  {
    return containsOnlyBooleanFields;
  }

  public void setContainsOnlyBooleanFields(boolean containsOnlyBooleanFields)
  {
    this.containsOnlyBooleanFields = containsOnlyBooleanFields;
  }

  public String getPropertyTypeCode()
  {
    return propertyTypeCode;
  }

  public void setPropertyTypeCode(String propertyTypeCode)
  {
    this.propertyTypeCode = propertyTypeCode;
  }

  public void setFieldOrderItems(List<FieldOrderItem> fieldOrderItems)
  {
    this.fieldOrderItems = fieldOrderItems;
    // Requires the application singleton and its data manager to exist when items are set.
    setContainsOnlyBooleanFields(FlexMlsApplication.getInstance().getDataManager().containsOnlyBooleanFieldType(fieldOrderItems));
  }

  public List<String> getOrderedFieldNames()
  {
    // Built once from fieldOrderItems on the first call and then cached, so fieldOrderItems must
    // already be set. Later calls to setFieldOrderItems do not rebuild it.
    if (orderedFieldNames == null)
    {
      orderedFieldNames = new LinkedList<>();

      for (FieldOrderItem item: fieldOrderItems)
      {
        orderedFieldNames.add(item.getFullyQualifiedFieldName());
      }
    }

    return orderedFieldNames;
  }

  public List<FieldOrderItem> getFieldOrderItems() {
    // Returns a read-only view, so callers cannot add or remove items without going through the
    // setter. fieldOrderItems must be non-null here.
    return Collections.unmodifiableList(fieldOrderItems);
  }

  /**
   * Replaces the cached name list directly, without checking it against fieldOrderItems.
   */
  public void setOrderedFieldNames(List<String> orderedFieldNames)
  {
    this.orderedFieldNames = orderedFieldNames;
  }
}
