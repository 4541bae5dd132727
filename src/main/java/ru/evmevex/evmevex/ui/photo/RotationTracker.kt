package ru.evmevex.evmevex.ui.photo

import android.content.Context
import android.view.OrientationEventListener

/**
 * Tracks the device orientation, bucketed into rotation degrees by
 * [bucketOrientationDegrees].
 */
internal class RotationTracker(context: Context, initialDegrees: Int) : OrientationEventListener(context) {
    var degrees: Int = initialDegrees
        private set

    override fun onOrientationChanged(orientation: Int) {
        // The previous bucket is passed in so bucketOrientationDegrees can keep it when the new
        // reading gives no clear answer.
        degrees = bucketOrientationDegrees(orientation, degrees)
    }
}
