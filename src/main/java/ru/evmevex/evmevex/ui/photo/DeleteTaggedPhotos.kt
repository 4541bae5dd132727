/*
 * Removes each listed stored photo in order; an empty list deletes nothing.
 */
package ru.evmevex.evmevex.ui.photo

import java.io.File
import ru.evmevex.evmevex.data.marks.PhotoStorage

internal suspend fun deleteTaggedPhotos(toDelete: List<String>, filesDir: File) {
    toDelete.forEach { PhotoStorage.deletePhoto(filesDir, it) }
}
