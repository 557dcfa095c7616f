/*
 * Returns Version.current as a string, or null when the Version class cannot be loaded at run
 * time.
 */
package app.version;

import app.support.Version;

public final class VersionInfo
{
    public static String getVersion()
    {
        try {

			return Version.current.toString();
		}
        catch (NoClassDefFoundError ex) {
        }

        return null;
    }
}
