// Stand-in for the Sina Weibo SDK (TextObject), written for this project; not the maker's code.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
