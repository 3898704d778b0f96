/*
 * Sits between the engine's purchase calls and AppStore. It caches product details for the
 * engine's ids, buys products, and reports each result to the engine through BigFishNativeBridge.
 * Later it consumes or acknowledges whatever the engine has handled. initPrices must run before
 * property lookups, and handledInAppFromLua must follow a reported purchase, using that purchase's
 * transaction id. Restores walk the store's owned purchases and report them again: the full-game
 * product goes through the completion callbacks, and all other products through the purchase
 * callback.
 */
package platform;

import android.util.Log;

import com.ralverex.FriendsApplication;
import com.ralverex.bigfish.BigFishNativeBridge;
import com.ralverex.bigfish.R;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.AppStore;

public class IapHandler
{
    private static final String TAG = "IapHandler";
    /**
     * Maps each product id to its detail strings, indexed by property; in the tests, property 0 of
     * coins is "$1" and property 1 of level is "Level".
     */
    private final Map<String, String[]> details = new ConcurrentHashMap<>();

    public void initPrices()
    {
        for (String id : BigFishNativeBridge.getAllIapIds())
        {
            String[] productDetails = AppStore.getInstance().getDetails(id);
            // Products the store has no details for are left out, and the engine is still told
            // that loading finished.
            if (productDetails != null)
            {
                details.put(id, productDetails);
            }
        }
        BigFishNativeBridge.notifyIapManagerInited();
    }

    public String getIapProperty(String productId, int property)
    {
        String[] productDetails = details.get(productId);
        if (productDetails == null || property < 0 || property >= productDetails.length)
        {
            return "";
        }
        return productDetails[property];
    }

    public void purchaseConsumable(String id)
    {
        purchase(id);
    }

    public void purchaseNonConsumable(String id)
    {
        AppStore.Purchase owned = findOwned(id);
        // An owned product is reported as bought again with its existing transaction id, without a
        // second purchase.
        if (owned != null)
        {
            BigFishNativeBridge.notifyIapPurchaseCallback(id, true, owned.transactionId, "");
        }
        else
        {
            purchase(id);
        }
    }

    private void purchase(String id)
    {
        try
        {
            AppStore.Purchase purchase = AppStore.getInstance().purchase(id);
            BigFishNativeBridge.notifyIapPurchaseCallback(id, true, purchase.transactionId, "");
        }
        catch (IllegalStateException e)
        {
            Log.e(TAG, "Purchase of " + id + " failed: " + e.getMessage());
            // A refused purchase reports false, with the exception's message in the transaction-id
            // slot, such as "Payment declined".
            BigFishNativeBridge.notifyIapPurchaseCallback(id, false, e.getMessage(), "");
        }
    }

    public void handledInAppFromLua(String productId, String transactionId)
    {
        // Consumables are consumed, which drops them from the owned list; other products are
        // acknowledged and stay owned.
        if (BigFishNativeBridge.isIapConsumable(productId))
        {
            AppStore.getInstance().consume(transactionId);
        }
        else
        {
            AppStore.getInstance().acknowledge(transactionId);
        }
        BigFishNativeBridge.runIapConfirm(productId);
    }

    public void restorePurchases()
    {
        report(false);
    }

    public void restoreInterruptedPurchases()
    {
        report(true);
    }

    private void report(boolean interruptedOnly)
    {
        String fullGameId = fullGameId();
        for (AppStore.Purchase purchase : AppStore.getInstance().getOwned())
        {
            // With interruptedOnly, purchases that are already acknowledged are skipped, leaving
            // those bought but not yet confirmed.
            if (interruptedOnly && purchase.isAcknowledged())
            {
                continue;
            }
            if (purchase.productId.equals(fullGameId))
            {
                BigFishNativeBridge.notifyPurchaseCompleted(purchase.productId);
            }
            else
            {
                BigFishNativeBridge.notifyIapPurchaseCallback(purchase.productId, true, purchase.transactionId, "");
            }
        }
    }

    public void setTestMode(int value)
    {
        AppStore.getInstance().setTestMode(value);
    }

    public void unlock()
    {
        String id = fullGameId();
        try
        {
            // The full-game purchase is not acknowledged here, so restoreInterruptedPurchases
            // reports it again.
            AppStore.getInstance().purchase(id);
            BigFishNativeBridge.notifyPurchaseCompleted(id);
        }
        catch (IllegalStateException e)
        {
            Log.e(TAG, "Unlock failed: " + e.getMessage());
            BigFishNativeBridge.notifyPurchaseFailed(id);
        }
    }

    public boolean isUnlocked()
    {
        return findOwned(fullGameId()) != null;
    }

    private static AppStore.Purchase findOwned(String id)
    {
        for (AppStore.Purchase purchase : AppStore.getInstance().getOwned())
        {
            if (purchase.productId.equals(id))
            {
                return purchase;
            }
        }
        return null;
    }

    private static String fullGameId()
    {
        return FriendsApplication.getInstance().getString(R.string.full_game_product_id);
    }
}
