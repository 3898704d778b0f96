/*
 * Reads remote configuration values by key from FirebaseServer; an absent key gives "" rather than
 * null.
 */
package options;

import standin.FirebaseServer;

public class RuntimeOptions
{
    private static final RuntimeOptions instance = new RuntimeOptions();

    public static RuntimeOptions getInstance()
    {
        return instance;
    }

    public String getOption(String key)
    {
        String value = FirebaseServer.getInstance().getConfigValue(key);
        return value == null ? "" : value;
    }
}
