// Stand-in for the class that decodes the code's hidden strings a second time. Its decoding is
// not written here: it hands its argument back unchanged.
package com.dorbefen.locationmanager;

public class BackgroundGeolocationService$BackgroundGeolocationService$1 {
    static String m(String s) {
        return s;
    }
}
