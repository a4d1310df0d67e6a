/*
 * Names six menu actions: share, save as, rename, add to portal, add to favorites and clear.
 */
package com.rentalio.flexmls.menuactions;

public enum MenuAction {
    SHARE,
    SAVE_AS,
    RENAME,
    ADD_TO_PORTAL,
    ADD_TO_FAVORITES,
    CLEAR
}
