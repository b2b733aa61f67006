// Stand-in for the Qiniu Android SDK's UploadOptions: the app passes none (null).
package com.qiniu.android.storage;

public final class UploadOptions {
}
