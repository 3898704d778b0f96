/*
 * Loads the games collection and one user's document from FirebaseServer into lists of strings
 * that the engine reads by count and index. Each load builds a new list and swaps it in, so
 * readers never see a half-filled one. Games become JSON objects of their fields, and user fields
 * become "name=value" lines, both in the order the server returns them.
 */
package com.ralverex.firebase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import standin.FirebaseServer;

public class FirebaseFirestoreHelper
{
    private static final FirebaseFirestoreHelper instance = new FirebaseFirestoreHelper();
    private volatile List<String> games = new ArrayList<>();
    private volatile List<String> userData = new ArrayList<>();

    public static FirebaseFirestoreHelper getInstance()
    {
        return instance;
    }

    public void loadGamesCatalog()
    {
        List<String> loaded = new ArrayList<>();
        for (Map<String, Object> fields : FirebaseServer.getInstance().getCollection("games").values())
        {
            loaded.add(new JSONObject(fields).toString());
        }
        games = loaded;
    }

    public int getGamesCount()
    {
        return games.size();
    }

    public String getGamesElement(int pos)
    {
        return element(games, pos);
    }

    public void setUserData(String user)
    {
        List<String> loaded = new ArrayList<>();
        FirebaseServer.getInstance().getDocument("users", user).forEach((name, value) -> loaded.add(name + "=" + value));
        userData = loaded;
    }

    public int getUserCount()
    {
        return userData.size();
    }

    public String getUserElement(int pos)
    {
        return element(userData, pos);
    }

    private static String element(List<String> list, int pos)
    {
        // Any index outside 0 to size-1 gives "" instead of throwing.
        return pos >= 0 && pos < list.size() ? list.get(pos) : "";
    }
}
