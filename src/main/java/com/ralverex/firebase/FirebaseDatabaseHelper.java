/*
 * Caches two values read from FirebaseServer, the message URL and a table of prices, for later
 * lookups by the engine.
 */
package com.ralverex.firebase;

import java.util.HashMap;
import java.util.Map;

import standin.FirebaseServer;

public class FirebaseDatabaseHelper
{
    private static final FirebaseDatabaseHelper instance = new FirebaseDatabaseHelper();
    private volatile String messageUrl = "";
    private volatile Map<String, Integer> prices = new HashMap<>();

    public static FirebaseDatabaseHelper getInstance()
    {
        return instance;
    }

    public String getMessageUrl()
    {
        return messageUrl;
    }

    public void requestMessageConnection()
    {
        Object url = FirebaseServer.getInstance().getValue("messageInfo/url");
        if (url != null)
        {
            messageUrl = url.toString();
        }
    }

    public void loadPrices()
    {
        Map<String, Integer> loaded = new HashMap<>();
        FirebaseServer.getInstance().getChildren("f2pPrices").forEach((id, price) -> loaded.put(id, ((Number) price).intValue()));
        // The prices are built in a fresh map and swapped in whole, so a reader sees either the
        // old table or the complete new one; a stored 30L reads back as 30, and unknown ids give
        // -1.
        prices = loaded;
    }

    public int getF2PPrice(String id)
    {
        return prices.getOrDefault(id, -1);
    }
}
