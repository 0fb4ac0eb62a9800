// Stand-in for the licence that the maker's licence server reports, which can't be had: it is
// always expired, so the program's licence check always refuses.
package com.norsavia.memdb.client;

public class LicenseInfo {

    public boolean isExpired() {
        return true;
    }

    public int getLicenseType() {
        return 0;
    }
}
