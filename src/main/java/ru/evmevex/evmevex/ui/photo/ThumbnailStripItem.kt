package ru.evmevex.evmevex.ui.photo

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import java.io.File

/**
 * One item of the photo thumbnail strip. Shows the image stored under
 * [filesDir] by its relative path and calls [onDelete] with that path when
 * the delete badge is tapped.
 */
class ThumbnailStripItem(
    private val items: List<String>,
    private val filesDir: File,
    private val onDelete: (String) -> Unit,
) {

    /** Renders the thumbnail at [index] as a 72dp tile with a delete badge. */
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // index must be within items; an out-of-range value throws, so callers pass indices from
        // the same list the lazy list was built from.
        val item = items[index]
        // The box is sized to the tile so the badge, aligned to its top end, sits on the image
        // corner rather than floating outside it.
        Box(modifier = Modifier.size(72.dp)) {
            // Crop fills the square tile regardless of the photo's aspect ratio; the dark rounded
            // background shows while the file is loading or if it fails to decode.
            AsyncImage(
                model = File(filesDir, item),
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .size(72.dp)
                    .background(Color.DarkGray, RoundedCornerShape(8.dp)),
            )
            // The badge is drawn after the image so it stays on top and receives taps; onDelete
            // gets the relative path, not the resolved File.
            IconButton(
                onClick = { onDelete(item) },
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .size(24.dp)
                    .background(Color.Black.copy(alpha = 0.5f), CircleShape),
                content = {
                    Icon(
                        imageVector = Icons.Filled.Close,
                        contentDescription = null,
                        tint = Color.White,
                    )
                },
            )
        }
    }
}
