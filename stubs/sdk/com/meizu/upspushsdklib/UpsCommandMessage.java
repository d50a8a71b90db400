// Stand-in for the Meizu UPS push SDK's command result: which vendor's push service answered.
package com.meizu.upspushsdklib;

public class UpsCommandMessage {

    public enum CompanyType { MEIZU, OPPO }

    private final CompanyType company;

    public UpsCommandMessage(CompanyType company) {
        this.company = company;
    }

    public CompanyType getCompany() {
        return company;
    }
}
