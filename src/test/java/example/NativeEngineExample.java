/*
 * Calls BigFishNativeBridge's public static methods with NativeEngineShadow playing their native
 * side. The calls property holds entries split by semicolons, each a method name and its arguments
 * split by bars. Each argument is converted to its parameter's type before the call, and then the
 * main looper is drained and the call is printed with its result.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralverex.bigfish.BigFishNativeBridge;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The README's example: plays the native engine, making each call in system property calls. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeEngineShadow.class)
public class NativeEngineExample
{
    @Test
    public void run() throws Exception
    {
        // setup takes the activity through create, start and resume, so the stub's onCreate stores
        // it as the instance Cocos2dxActivity.R() returns.
        Robolectric.buildActivity(Cocos2dxActivity.class).setup();
        BigFishNativeBridge.flushPendingLogs();
        // With the property unset, the split gives one empty entry whose name matches no method,
        // so nothing runs.
        for (String call : System.getProperty("calls", "").split(";"))
        {
            // The limit of -1 keeps trailing empty fields, so "log|" splits into "log" and "",
            // passing an empty string.
            String[] parts = call.split("\\|", -1);
            // Every public method with this name is called in turn, so each overload needs at
            // least as many given arguments as it has parameters.
            for (Method method : BigFishNativeBridge.class.getMethods())
            {
                if (!method.getName().equals(parts[0]))
                {
                    continue;
                }
                Class<?>[] types = method.getParameterTypes();
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++)
                {
                    String text = parts[i + 1];
                    // For "buy|3|yes", an int parameter gets 3 and a boolean gets false, since
                    // Boolean.valueOf is true only for "true" in any case. A byte[] parameter gets
                    // the bytes of the file at that path, and any other parameter gets the text.
                    args[i] = types[i] == int.class ? Integer.valueOf(text) : types[i] == boolean.class ? Boolean.valueOf(text)
                            : types[i] == byte[].class ? Files.readAllBytes(Paths.get(text)) : text;
                }
                Object result = method.invoke(null, args);
                // Idling runs what the call posted to the main looper, so the native calls those
                // tasks make print before the result line.
                shadowOf(Looper.getMainLooper()).idle();
                String shown = String.join(", ", Arrays.copyOfRange(parts, 1, parts.length));
                // A void method prints done, so "log|hi" prints "log(hi) -> done".
                System.out.println(parts[0] + "(" + shown + ") -> " + (method.getReturnType() == void.class ? "done" : result));
            }
        }
    }
}
