// Stand-in for the Tencent QQ connect SDK (UiError), written for this project; not the maker's code.
package com.tencent.tauth;

/**
 * Empty, where the QQ SDK's UiError carries errorCode, errorMessage and errorDetail.
 */
public class UiError {
}
