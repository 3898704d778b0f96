/*
 * Replaces BigFishNativeBridge's native methods under Robolectric. Every replacement passes its
 * name and arguments to receive, which prints them and appends them to the shared calls list, and
 * the two that must return a value build it from system properties.
 */
package example;

import com.ralverex.bigfish.BigFishNativeBridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Plays the native engine, the bridge's host: prints and keeps each native call. The IAP ids are system property
 * iap.ids, the consumable ones iap.consumable.
 */
@Implements(BigFishNativeBridge.class)
public class NativeEngineShadow
{
    /**
     * This list is static and never cleared here, so it gathers every native call made in this
     * JVM, across activities and tests alike.
     */
    public static final List<String> calls = new ArrayList<>();

    private static void receive(String name, Object... args)
    {
        // receive("nativeIAPHandlerConfirmId", "gem") records "nativeIAPHandlerConfirmId[gem]",
        // and a call with no arguments ends in "[]".
        String call = name + Arrays.toString(args);
        System.out.println("native <- " + call);
        calls.add(call);
    }

    /**
     * Robolectric substitutes each of these for the bridge method with the same name and parameter
     * types, so a replacement whose signature differs from the bridge's is not matched.
     */
    @Implementation
    protected static void nativeGameAppCallFunction(String function)
    {
        receive("nativeGameAppCallFunction", function);
    }

    @Implementation
    protected static void nativeGameAppCallFunctionWithString(String function, String param)
    {
        receive("nativeGameAppCallFunctionWithString", function, param);
    }

    @Implementation
    protected static void nativeLogToConsole(String s)
    {
        receive("nativeLogToConsole", s);
    }

    @Implementation
    protected static void nativeLogToConsoleOnly(String s)
    {
        receive("nativeLogToConsoleOnly", s);
    }

    @Implementation
    protected static void nativeIAPHandlerOnPurchaseCallback(String id, boolean success, String errMessage, String cropImg)
    {
        receive("nativeIAPHandlerOnPurchaseCallback", id, success, errMessage, cropImg);
    }

    @Implementation
    protected static void nativeIAPHandlerOnInAppPurchaseManagerInited()
    {
        receive("nativeIAPHandlerOnInAppPurchaseManagerInited");
    }

    @Implementation
    protected static void nativeIAPHandlerConfirmId(String id)
    {
        receive("nativeIAPHandlerConfirmId", id);
    }

    @Implementation
    protected static String[] nativeIAPHandlerGetAllIds()
    {
        receive("nativeIAPHandlerGetAllIds");
        // An unset property gives one empty id rather than none. Split drops trailing empty
        // strings, so "a,b," gives just a and b.
        return System.getProperty("iap.ids", "").split(",");
    }

    @Implementation
    protected static boolean nativeIAPHandlerIsIdConsumable(String id)
    {
        receive("nativeIAPHandlerIsIdConsumable", id);
        // Ids match exactly, with no trimming: with iap.consumable set to "a, b", the id "b" is
        // not consumable. With the property unset, only the empty id is consumable.
        return Arrays.asList(System.getProperty("iap.consumable", "").split(",")).contains(id);
    }

    @Implementation
    protected static void nativeOnPurchaseCompleted(String id)
    {
        receive("nativeOnPurchaseCompleted", id);
    }

    @Implementation
    protected static void nativeOnPurchaseFailed(String id)
    {
        receive("nativeOnPurchaseFailed", id);
    }
}
