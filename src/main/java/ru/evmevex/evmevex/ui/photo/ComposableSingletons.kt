/*
 * Stores fixed composable lambdas as object properties, grouped by screen in nested objects, so
 * each is created once and the same instance is reused wherever it is referenced. None of them
 * captures outside state; they read only literal text, icons and, in one case, the current
 * MaterialTheme.
 */
package ru.evmevex.evmevex.ui.photo

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Each nested object is initialized on its first access, so one screen's lambdas are not built
 * until that screen's object is first used.
 */
internal object ComposableSingletons {

    internal object PhotoCaptureScreenKt {
        val closeIcon: @Composable () -> Unit = {
            Icon(Icons.Filled.Close, "Закрыть", tint = Color.White)
        }
        /**
         * The RowScope receiver fits the content slot of row-based controls such as Material3
         * buttons. This label is white, unlike deleteLabel and cancelLabel, which keep the default
         * color.
         */
        val changeLabel: @Composable RowScope.() -> Unit = { Text("изменить", color = Color.White) }
        val deleteLabel: @Composable RowScope.() -> Unit = { Text("Удалить") }
        val cancelLabel: @Composable RowScope.() -> Unit = { Text("Отмена") }
        val deleteFramesTitle: @Composable () -> Unit = { Text("Удалить снимки?") }
        /**
         * Uses the same Close glyph as closeIcon but at 16.dp with its own content description, so
         * accessibility services can tell the two apart.
         */
        val deleteFrameIcon: @Composable () -> Unit = {
            Icon(
                Icons.Filled.Close,
                "Удалить кадр",
                modifier = Modifier.size(16.dp),
                tint = Color.White,
            )
        }

        // Round white shutter button face
        val shutterFace: @Composable () -> Unit = {
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .background(Color.White, CircleShape),
            )
        }
        val closeLabel: @Composable RowScope.() -> Unit = { Text("Закрыть") }
    }

    internal object PhotoNumberPickerKt {
        val title: @Composable () -> Unit = { Text("Номер КП") }
        /**
         * The AutoMirrored variant flips the arrow in right-to-left layouts.
         */
        val backIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Назад") }
        val numberFieldLabel: @Composable () -> Unit = { Text("Введите номер КП") }
        /**
         * The LazyItemScope receiver lets this serve as list item content. Color and typography
         * are read from MaterialTheme during composition, so they follow whichever theme is
         * active.
         */
        val nothingFound: @Composable LazyItemScope.() -> Unit = {
            Text(
                text = "Ничего не найдено",
                modifier = Modifier.padding(horizontal = 24.dp, vertical = 20.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}
