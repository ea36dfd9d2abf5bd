// Stand-in for the outside crypto kit's text hash, which no registry serves: SHA-1 through g.
package com.dorrotor.license.Acme.Crypto;

public class h extends g {
    public h() {
        super("SHA-1");
    }
}
