/*
 * Declares getCallback, an int-returning method implemented in native code.
 */
package com.quabemex.news.dianjing.jni;

public class Jni {
    public native int getCallback(String packageName, String apiurl);
}
