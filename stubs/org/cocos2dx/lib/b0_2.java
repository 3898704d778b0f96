/*
 * Stand-in for the engine's obfuscated string ids; their resources hold placeholders naming each field.
 */
package org.cocos2dx.lib;

import com.ralverex.bigfish.R;

public class b0_2
{
    public static final int a = R.string.b0_2_a;
    public static final int c = R.string.b0_2_c;
    public static final int e = R.string.b0_2_e;
    public static final int f = R.string.b0_2_f;
}
