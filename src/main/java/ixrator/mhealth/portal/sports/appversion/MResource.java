/*
 * Looks up a resource id by type name and entry name within the app's own package; getIdentifier
 * returns 0 when no such resource exists.
 */
package ixrator.mhealth.portal.sports.appversion;

import android.content.Context;

/**
 * 按名字取资源id（运动模块不直接引用R）。
 */
public class MResource {

    public static int getIdByName(Context context, String className, String name) {
        return context.getResources().getIdentifier(name, className, context.getPackageName());
    }
}
