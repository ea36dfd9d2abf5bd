// Stand-in for the outside crypto kit's byte hash, which no registry serves: MD5 through g.
package com.dorrotor.license.Acme.Crypto;

public class i extends g {
    public i() {
        super("MD5");
    }
}
