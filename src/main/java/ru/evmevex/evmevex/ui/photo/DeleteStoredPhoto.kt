/*
 * Removes one stored photo, by relative path, under the given files directory.
 */
package ru.evmevex.evmevex.ui.photo

import java.io.File
import ru.evmevex.evmevex.data.marks.PhotoStorage

internal suspend fun deleteStoredPhoto(filesDir: File, rel: String) {
    PhotoStorage.deletePhoto(filesDir, rel)
}
