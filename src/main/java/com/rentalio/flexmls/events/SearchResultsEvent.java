/*
 * Tells listeners which results tab a map change concerns, and whether it is a bounds update or a
 * drawing.
 */
package com.rentalio.flexmls.events;

public class SearchResultsEvent {

  public enum Type {
    MAP_BOUNDS_UPDATE,
    MAP_DRAWN
  }

  private int tabIndex;
  private Type type;

  public SearchResultsEvent(int tabIndex, Type type) {
    this.tabIndex = tabIndex;
    this.type = type;
  }

  public int getTabIndex() {
    return tabIndex;
  }

  public Type getType() {
    return type;
  }
}
