/*
 * Empty class that declares no fields or methods, only its type.
 */
package kr.mideno.android.classicplayer.object;

public class PlayTouchPointer {
}
