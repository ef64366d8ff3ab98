// Stand-in for Crashlytics: a kit handed to the Fabric stand-in; it reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
