/*
 * Stand-in for the app store's billing: products and purchases, in memory. It answers unpaid: only a test's own call
 * to setPaymentAccepted makes it take payment.
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppStore
{
    private static AppStore instance = new AppStore();
    private final Map<String, String[]> products = new HashMap<>();
    private final List<Purchase> purchases = new ArrayList<>();
    private boolean paymentAccepted;
    private int testMode;

    public static AppStore getInstance()
    {
        return instance;
    }

    public static void reset()
    {
        instance = new AppStore();
    }

    public void addProduct(String id, String priceText, String title)
    {
        products.put(id, new String[]{ priceText, title });
    }

    public String[] getDetails(String id)
    {
        return products.get(id);
    }

    /** For a test's own call only: whether payments go through. */
    public void setPaymentAccepted(boolean accepted)
    {
        paymentAccepted = accepted;
    }

    public void setTestMode(int value)
    {
        testMode = value;
    }

    /** Refused with a message when the product is unknown or unpaid. */
    public Purchase purchase(String id)
    {
        if (!products.containsKey(id))
        {
            throw new IllegalStateException("Item unavailable: " + id);
        }
        if (!paymentAccepted)
        {
            throw new IllegalStateException("Payment declined");
        }
        Purchase purchase = new Purchase(id, UUID.randomUUID().toString());
        purchases.add(purchase);
        return purchase;
    }

    /** The purchases not consumed. */
    public List<Purchase> getOwned()
    {
        return new ArrayList<>(purchases);
    }

    public void consume(String transactionId)
    {
        purchases.removeIf(purchase -> purchase.transactionId.equals(transactionId));
    }

    public void acknowledge(String transactionId)
    {
        purchases.forEach(purchase -> purchase.acknowledged |= purchase.transactionId.equals(transactionId));
    }

    public static class Purchase
    {
        public final String productId;
        public final String transactionId;
        private boolean acknowledged;

        Purchase(String productId, String transactionId)
        {
            this.productId = productId;
            this.transactionId = transactionId;
        }

        public boolean isAcknowledged()
        {
            return acknowledged;
        }
    }
}
