/*
 * Stand-in for the crash-reporting SDK's kit handed to a.a.a.a.f.a: an empty object.
 */
package com.a.a;

public class a_2 {
}
