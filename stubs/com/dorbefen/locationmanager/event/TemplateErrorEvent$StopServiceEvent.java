// Stand-in for the class that decodes the code's hidden strings a second time. Its decoding is
// not written here: it hands its argument back unchanged.
package com.dorbefen.locationmanager.event;

public class TemplateErrorEvent$StopServiceEvent {
    static String toJson(String s) {
        return s;
    }
}
