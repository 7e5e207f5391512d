/*
 * Reports whether the package eu.chainfire.cfroot.cwmmanager.donate is installed by asking the
 * PackageManager for its info, repeating the lookup on every call.
 */
package eu.chainfire.cfroot.cwmmanager;

import android.content.Context;
import android.content.pm.PackageInfo;

public final class DonateChecker
{
    private static Boolean donateInstalled = null;

    private static PackageInfo findPackage(final Context context, final String packageName)
    {
        PackageInfo result = null;
        // Any exception, including the one thrown for a package that isn't installed, is swallowed
        // and leaves the result null, which isDonateInstalled reads as false.
        try
        {
            result = context.getPackageManager().getPackageInfo(packageName, 0);
        }
        catch (Exception e)
        {
        }
        return result;
    }

    public static boolean isDonateInstalled(final Context context)
    {
        if (findPackage(context, "eu.chainfire.cfroot.cwmmanager.donate") != null)
            donateInstalled = true;
        else
            donateInstalled = false;
        return donateInstalled;
    }
}
