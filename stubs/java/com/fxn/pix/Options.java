// Stand-in for the Pix picker's Options (com.fxn.pix): the request code the pick is started with.
package com.fxn.pix;

public class Options {

    int requestCode;

    public static Options init() {
        return new Options();
    }

    public Options setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    // The camera hands back one image per pick, which is all the app asks for.
    public Options setCount(int count) {
        return this;
    }
}
