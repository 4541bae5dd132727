package ru.evmevex.evmevex.ui.photo

import android.view.OrientationEventListener

/**
 * Device orientation (0..359) to the nearest of 0/90/180/270; an unknown reading, or one within
 * 10° of a bucket boundary, keeps [previous].
 */
fun bucketOrientationDegrees(orientation: Int, previous: Int): Int {
    if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) return previous
    // This brings any input into 0..359; for example, -30 becomes 330.
    val o = ((orientation % 360) + 360) % 360
    // Near a boundary the reading keeps previous; for example, 40 is within 10 of 45.
    if (kotlin.math.abs((o % 90) - 45) < 10) return previous
    // For example, 300 gives (345 / 90) % 4 = 3, which is 270.
    return ((o + 45) / 90 % 4) * 90
}
