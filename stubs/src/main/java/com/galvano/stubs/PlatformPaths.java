/*
 * Stand-in for the platform server's own paths (part of GalvanoServerStub, see there).
 */
package com.galvano.stubs;

class PlatformPaths {
    static void register(GalvanoServerStub server) {
    }
}
