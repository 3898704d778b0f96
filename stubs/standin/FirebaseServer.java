/*
 * Stand-in for Firebase, the game's server: accounts and sign-in, realtime-database values by path, Firestore
 * documents, remote-config values and analytics events, in memory and filled by whoever runs it.
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class FirebaseServer
{
    private static FirebaseServer instance = new FirebaseServer();
    private final Map<String, String> uids = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, Object> databaseValues = new HashMap<>();
    private final Map<String, TreeMap<String, TreeMap<String, Object>>> collections = new HashMap<>();
    private final Map<String, String> configValues = new HashMap<>();
    private final List<String> events = new ArrayList<>();
    private String currentUid;

    public static FirebaseServer getInstance()
    {
        return instance;
    }

    public static void reset()
    {
        instance = new FirebaseServer();
    }

    public String signInAnonymously()
    {
        return signIn("anonymous:" + UUID.randomUUID(), "");
    }

    public String signInWithEmail(String email, String password)
    {
        if (email.isEmpty() || password.isEmpty())
        {
            throw new IllegalArgumentException("The e-mail address and the password are required");
        }
        return signIn("password:" + email, password);
    }

    /** The sign-in of the provider ("google.com" and so on) gives this device's account with it. */
    public String signInWithProvider(String provider)
    {
        return signIn(provider + ":device", "");
    }

    private String signIn(String account, String password)
    {
        // Signing in to an account that does not exist yet creates it, unlike Firebase
        // Authentication, where an e-mail sign-in with no account fails.
        String known = passwords.putIfAbsent(account, password);
        if (known != null && !known.equals(password))
        {
            throw new IllegalArgumentException("The password is invalid");
        }
        currentUid = uids.computeIfAbsent(account, key -> UUID.randomUUID().toString());
        return currentUid;
    }

    public String getCurrentUid()
    {
        return currentUid;
    }

    public void signOut()
    {
        currentUid = null;
    }

    public void setValue(String path, Object value)
    {
        databaseValues.put(path, value);
    }

    public Object getValue(String path)
    {
        // Only the value stored at exactly this path comes back, never its subtree, unlike the
        // Realtime Database, which returns everything under a path.
        return databaseValues.get(path);
    }

    public Map<String, Object> getChildren(String path)
    {
        Map<String, Object> children = new HashMap<>();
        for (Map.Entry<String, Object> entry : databaseValues.entrySet())
        {
            String key = entry.getKey();
            if (key.startsWith(path + "/") && key.indexOf('/', path.length() + 1) < 0)
            {
                children.put(key.substring(path.length() + 1), entry.getValue());
            }
        }
        return children;
    }

    public void setDocument(String collection, String id, Map<String, ?> fields)
    {
        // Fields merge into an existing document, whereas Firestore's set replaces the document
        // unless a merge option is given.
        collections.computeIfAbsent(collection, key -> new TreeMap<>()).computeIfAbsent(id, key -> new TreeMap<>()).putAll(fields);
    }

    public Map<String, Object> getDocument(String collection, String id)
    {
        return new TreeMap<>(collections.getOrDefault(collection, new TreeMap<>()).getOrDefault(id, new TreeMap<>()));
    }

    public TreeMap<String, TreeMap<String, Object>> getCollection(String collection)
    {
        return new TreeMap<>(collections.getOrDefault(collection, new TreeMap<>()));
    }

    public void setConfigValue(String key, String value)
    {
        configValues.put(key, value);
    }

    public String getConfigValue(String key)
    {
        return configValues.get(key);
    }

    public void logEvent(String name, Map<String, String> params)
    {
        events.add(name + " " + params);
    }

    public List<String> getEvents()
    {
        return new ArrayList<>(events);
    }
}
