/*
 * Empty class; its type alone carries meaning, with no fields.
 */
package com.selleno.wallpaper.model.message;

public class BecomeVipMessage {
}
