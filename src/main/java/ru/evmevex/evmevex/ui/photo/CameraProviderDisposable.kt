/*
 * Cleanup handle for a Compose DisposableEffect that unbinds every camera use case bound to the
 * stored provider.
 */
package ru.evmevex.evmevex.ui.photo

import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

class CameraProviderDisposable(
    private val cameraProvider: MutableState<ProcessCameraProvider?>
) : DisposableEffectResult {
    override fun dispose() {
        // Does nothing while no provider has been set.
        cameraProvider.value?.unbindAll()     // DisposableEffect cleanup
    }
}
