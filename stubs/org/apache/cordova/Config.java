// Stand-in for the patched cordova-android org.apache.cordova.Config: holds the last parsed config.xml (the host
// assigns the public field parser).
package org.apache.cordova;

public class Config {

    public static ConfigXmlParser parser;
}
