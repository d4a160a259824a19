/*
 * An empty class with no members.
 */
package com.dalvonix.candys.debug;

public class JewelsDebug {
}
