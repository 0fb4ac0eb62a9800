// Stand-in for a connection to the maker's licence server, which can't be had: it always refuses.
package com.norsavia.memdb.client;

public class GriffinMemDBConnection {

    public LicenseInfo getLicenseInfo() {
        return new LicenseInfo();
    }
}
