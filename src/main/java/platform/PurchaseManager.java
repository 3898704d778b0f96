/*
 * Holds one shared IapHandler, so isFullGame and the engine's purchase calls see the same cached
 * product details.
 */
package platform;

public class PurchaseManager
{
    private static final PurchaseManager instance = new PurchaseManager();
    private final IapHandler iapHandler = new IapHandler();

    public static PurchaseManager getInstance()
    {
        return instance;
    }

    public IapHandler getIapHandler()
    {
        return iapHandler;
    }
}
