package com.rentalio.flexmls.events;

/**
 * Event fired when a contact has been deleted successfully
 */
public class ContactDeletedEvent {

  /**
   * Only the id is carried, so receivers must look up anything else.
   */
  private String contactId;

  public ContactDeletedEvent(String contactId) {
    this.contactId = contactId;
  }

  public String getContactId() {
    return contactId;
  }
}
