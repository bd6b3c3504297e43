/*
 * Checks whether a package is installed for a given user, and reports any lookup failure as false.
 */
package com.talletia.shared.wrapper;

import android.content.Context;
import android.util.Log;

public class PackageManagerWrapper {

    public static boolean isPackageInstalled(Context context, String pkgName, int userId){
        boolean state = false;
        try {
            // An absent package makes the lookup throw, and the catch turns that into false. Flags
            // 0 request no extra package details.
            state = (context.getPackageManager().getPackageInfoAsUser(pkgName, 0, userId) != null);
        } catch (Exception e){
            state = false;
        }

        Log.i("PackageManagerWrapper","isPackageInstalled: pkgName= "+pkgName);
        return state;
    }
}
