// Stand-in for the Play Services wallet Address.
package com.google.android.gms.wallet;

public final class Address {
    final String[] fields;

    public Address(String name, String address1, String address2, String city, String state,
                   String postalCode, String countryCode, String phoneNumber) {
        this(new String[] {name, address1, address2, city, state, postalCode, countryCode, phoneNumber});
    }

    Address(String[] fields) {
        this.fields = fields;
    }

    public String getName() {
        return fields[0];
    }

    public String getAddress1() {
        return fields[1];
    }

    public String getAddress2() {
        return fields[2];
    }

    public String getCity() {
        return fields[3];
    }

    public String getState() {
        return fields[4];
    }

    public String getPostalCode() {
        return fields[5];
    }

    public String getCountryCode() {
        return fields[6];
    }

    public String getPhoneNumber() {
        return fields[7];
    }
}
