package com.zalravel.tzt.android.widget.a;

/**
 * A plain class; AppConfig checks whether it can be loaded to tell a build without obfuscation.
 */
public class j {
}
