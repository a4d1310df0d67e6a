/*
 * Plain mutable holder of a contact's edited values: the sender fills it through setters and
 * receivers read it through getters. Nothing is validated or derived, so any field left unset
 * stays null, or false for the two flags.
 */
package com.rentalio.flexmls.events;

/**
 * Event fired when a contact has been edited successfully. It carries the values that were sent,
 * so receivers can update what they show without fetching the contact again.
 */
public class ContactEditedEvent {

  private String contactId;
  private String displayName;
  private String emailAddress;
  private String phoneNumber;
  /**
   * Kept apart from displayName; nothing here builds one from the other, so a sender must set
   * each.
   */
  private String givenName;
  private String familyName;
  /**
   * Stays false unless set, so a receiver cannot tell an unset flag from a false one.
   */
  private boolean vowExists;
  private boolean vowEnabled;

  public void setContactId(String contactId) {
    this.contactId = contactId;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public String getEmailAddress() {
    return emailAddress;
  }

  public void setEmailAddress(String emailAddress) {
    this.emailAddress = emailAddress;
  }

  public String getPhoneNumber() {
    return phoneNumber;
  }

  public void setPhoneNumber(String phoneNumber) {
    this.phoneNumber = phoneNumber;
  }

  public String getGivenName() {
    return givenName;
  }

  public void setGivenName(String givenName) {
    this.givenName = givenName;
  }

  public String getFamilyName() {
    return familyName;
  }

  public void setFamilyName(String familyName) {
    this.familyName = familyName;
  }

  public boolean isVowExists() {
    return vowExists;
  }

  public void setVowExists(boolean vowExists) {
    this.vowExists = vowExists;
  }

  public boolean isVowEnabled() {
    return vowEnabled;
  }

  public void setVowEnabled(boolean vowEnabled) {
    this.vowEnabled = vowEnabled;
  }
}
