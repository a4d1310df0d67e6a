package com.rentalio.flexmls.events;

/**
 * This event is thrown when the selected collection changes.
 */
public final class SelectedCollectionChangeEvent {
}
