/*
 * Keeps every fixed label, title and message as a composable lambda stored in a singleton object,
 * so each is created once and the same instance can be handed to any slot that takes one. Values
 * with a RowScope receiver match slots whose content is laid out in a row, such as Material 3
 * button content, while the plain ones fit tab labels and dialog titles and texts.
 */
package ru.evmevex.evmevex

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsMainActivity {
    // Shared text slots for the titles, texts and buttons of MainActivity's screens and dialogs.
    val marksTabLabel: @Composable () -> Unit = @Composable {
        Text(text = "Отметки")
    }
    val legendTabLabel: @Composable () -> Unit = @Composable {
        Text(text = "Легенда")
    }
    val teamTabLabel: @Composable () -> Unit = @Composable {
        Text(text = "Команда")
    }
    val closeLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "Закрыть")
    }
    val chipInfoTitle: @Composable () -> Unit = @Composable {
        Text(text = "Инфо о чипе")
    }
    /**
     * The color is read from the current MaterialTheme when this lambda composes, so it follows
     * the active color scheme, and it marks unbinding as a destructive action.
     */
    val unbindLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "Отвязать", color = MaterialTheme.colorScheme.error)
    }
    val unbindCancelLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "Отмена")
    }
    val unbindTitle: @Composable () -> Unit = @Composable {
        Text(text = "Отвязать чип?")
    }
    val clearTrackLabel: @Composable RowScope.() -> Unit = @Composable {
        // The error color marks track clearing as destructive, since the text in clearTrackText says
        // deleted points cannot be recovered.
        Text(text = "Очистить", color = MaterialTheme.colorScheme.error)
    }
    val clearTrackCancelLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "Отмена")
    }
    val clearTrackTitle: @Composable () -> Unit = @Composable {
        Text(text = "Очистить трек?")
    }
    val clearTrackText: @Composable () -> Unit = @Composable {
        Text(text = "Все записанные точки этой команды будут удалены без возможности восстановления.")
    }
    /**
     * The location-off and permission dialogs each get their own settings and close labels, even
     * where the text matches closeLabel or another dialog's label, so one can be changed without
     * affecting the others.
     */
    val locationOffSettingsLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "Настройки")
    }
    val locationOffCloseLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "Закрыть")
    }
    val locationOffTitle: @Composable () -> Unit = @Composable {
        Text(text = "Геолокация выключена")
    }
    val locationOffText: @Composable () -> Unit = @Composable {
        Text(text = "Запись начата, но точки появятся только после включения геолокации в настройках.")
    }
    val permissionSettingsLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "Настройки")
    }
    val permissionCloseLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "Закрыть")
    }
    val permissionTitle: @Composable () -> Unit = @Composable {
        Text(text = "Нужен доступ к геолокации")
    }
    val permissionText: @Composable () -> Unit = @Composable {
        Text(text = "Разрешите доступ к местоположению в настройках приложения, чтобы записывать трек.")
    }
}
