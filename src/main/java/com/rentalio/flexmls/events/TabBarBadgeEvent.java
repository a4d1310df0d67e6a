/*
 * Carries a badge count for one tab. Both values are set in the constructor and only read
 * afterwards.
 */
package com.rentalio.flexmls.events;

import com.rentalio.flexmls.navigation.Tab;

public class TabBarBadgeEvent {

  private int count;
  private Tab tab;

  public TabBarBadgeEvent(int count, Tab tab) {
    this.count = count;
    this.tab = tab;
  }

  public int getCount() {
    return count;
  }

  public Tab getTab() {
    return tab;
  }
}
