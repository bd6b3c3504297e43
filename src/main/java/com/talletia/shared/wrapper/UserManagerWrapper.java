/*
 * Converts uids to user ids, and finds a managed profile of the calling user by its id.
 */
package com.talletia.shared.wrapper;

import android.content.Context;
import android.content.pm.UserInfo;
import android.os.UserHandle;
import android.os.UserManager;
import android.util.Log;

import java.util.List;

public class UserManagerWrapper {

    /**
     * Extracts the user part of a uid: uid 1010123 gives user 10.
     */
    public static int getUserId(int uid){
        return UserHandle.getUserId(uid);
    }

    /**
     * Returns a handle only when spaceUserid is a managed profile among the current user's
     * profiles, and null otherwise. With profiles 0 and a managed 10, id 10 yields a handle and id
     * 0 yields null. The value -1 marks that no match was found.
     */
    public static UserHandle getUserHandle(Context context, int spaceUserid){
        UserHandle handle = null;
        int profileId = -1;
        UserManager userManager= (UserManager)(context.getSystemService("user"));
        List<UserInfo> profiles = userManager.getProfiles(userManager.getUserHandle());
        for (UserInfo profile : profiles) {
            if (profile.isManagedProfile() && profile.id == spaceUserid) {
                profileId = profile.id;
                break;
            }
        }
        if(profileId != -1) {
            handle = new UserHandle(profileId);
        }
        Log.i("SysShared", "getDoubleAppsProfile: userHandle"+profileId);
        return handle;
    }
}
