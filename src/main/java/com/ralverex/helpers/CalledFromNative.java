package com.ralverex.helpers;

/** Marks a method that the native engine calls through JNI: its name and signature must stay. */
public @interface CalledFromNative
{
}
