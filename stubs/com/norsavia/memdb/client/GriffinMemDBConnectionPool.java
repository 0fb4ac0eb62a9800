// Stand-in for the maker's licence server client (com.norsavia.memdb.client), which can't be had.
// There is no licence server here: the one connection it hands out reports an expired licence.
package com.norsavia.memdb.client;

public class GriffinMemDBConnectionPool {

    private static final GriffinMemDBConnectionPool instance = new GriffinMemDBConnectionPool();

    public static GriffinMemDBConnectionPool getInstance() {
        return instance;
    }

    public GriffinMemDBConnection getConnection() {
        return new GriffinMemDBConnection();
    }
}
