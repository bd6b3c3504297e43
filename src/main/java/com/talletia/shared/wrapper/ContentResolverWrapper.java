/*
 * Passes a provider call, addressed by authority string rather than a Uri, straight to the given
 * ContentResolver and returns its Bundle.
 */
package com.talletia.shared.wrapper;

import android.content.ContentResolver;
import android.os.Bundle;

public class ContentResolverWrapper {

    public static Bundle call(ContentResolver contentResolver, String authority, String method, String arg, Bundle extras) {
        return contentResolver.call(authority, method, arg, extras);
    }
}
