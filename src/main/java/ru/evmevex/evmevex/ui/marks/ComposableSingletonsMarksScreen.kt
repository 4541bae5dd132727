/*
 * Holds a text lambda and three icon lambdas as fixed composable values, so every use reads the
 * same lambda instance. The icons carry content descriptions for accessibility.
 */
package ru.evmevex.evmevex.ui.marks

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object ComposableSingletonsMarksScreen {
    val marksTitle: @Composable () -> Unit = {
        Text("Отметки")
    }

    val cameraIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.CameraAlt, "Сфотографировать КП")
    }

    /**
     * Share and close icons are tinted white, while the camera icon keeps Icon's default tint.
     */
    val shareIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Share, "Поделиться", tint = Color.White)
    }

    val closeIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Close, "Закрыть", tint = Color.White)
    }
}
