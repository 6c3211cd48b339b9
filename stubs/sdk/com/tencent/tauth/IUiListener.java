// Stand-in for the Tencent QQ connect SDK (IUiListener), written for this project; not the maker's code.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
