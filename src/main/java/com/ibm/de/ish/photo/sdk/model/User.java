/*
 * Plain data holder for one user: an int id plus five string fields, each read and written through
 * a getter and setter that do no checks.
 */
package com.ibm.de.ish.photo.sdk.model;

/**
 * The user's personal data, stored in the User table.
 */
public class User {
    /**
     * An int defaults to 0, so a User that was never given an id reports 0.
     */
    private int id;
    private String firstName;
    private String lastName;
    /**
     * Held as a String, so nothing here parses the date or checks its format.
     */
    private String dateOfBirth;
    private String vsnr;
    private String phoneNumber;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getVsnr() {
        return vsnr;
    }

    public void setVsnr(String vsnr) {
        this.vsnr = vsnr;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
