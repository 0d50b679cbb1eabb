/*
 * Holds one visitor's name, email, company details and QR code text, plus an id and an update
 * number, as read-only values. The constructor sets every field, and no method changes them after
 * that.
 */
package com.melritix.android.tl.enus;

public class VisitorObject {

    private int id, update;
    private String name, comName, comCountry, comTitle, email, comAddress, comTel, comMobile, comWebsite, qrCode;

    /**
     * Only code in this package can construct it. Ten of the arguments are Strings in a fixed
     * order, so swapping two of them still compiles but files the values under the wrong getters.
     * Nulls are stored unchanged.
     */
    VisitorObject(int id, String name, String comName, String comCountry, String comTitle,
                  String email, String comAddress, String comTel, String comMobile, String comWebsite,
                  String qrCode, int update) {
        this.id = id;
        this.name = name;
        this.comName = comName;
        this.comCountry = comCountry;
        this.comTitle = comTitle;
        this.email = email;
        this.comAddress = comAddress;
        this.comTel = comTel;
        this.comMobile = comMobile;
        this.comWebsite = comWebsite;
        this.qrCode = qrCode;
        this.update = update;
    }

    /**
     * Returns the update number exactly as the constructor received it.
     */
    public int getUpdate() {
        return update;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getComName() {
        return comName;
    }

    public String getComCountry() {
        return comCountry;
    }

    public String getComTitle() {
        return comTitle;
    }

    public String getEmail() {
        return email;
    }

    public String getComAddress() {
        return comAddress;
    }

    public String getComTel() {
        return comTel;
    }

    public String getComMobile() {
        return comMobile;
    }

    public String getComWebsite() {
        return comWebsite;
    }

    public String getQrCode() {
        return qrCode;
    }
}
