package ru.evmevex.evmevex

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsMainActivity {
    // Shared text slots for the titles, texts and buttons of MainActivity's screens and dialogs.
    val label1: @Composable () -> Unit = @Composable {
        Text(text = "Отметки")
    }
    val label2: @Composable () -> Unit = @Composable {
        Text(text = "Легенда")
    }
    val label3: @Composable () -> Unit = @Composable {
        Text(text = "Команда")
    }
    /**
     * The RowScope receiver matches the content slot of Material3 buttons, so these labels fit
     * confirm and dismiss buttons while the plain lambdas fit titles and texts.
     */
    val label4: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "Закрыть")
    }
    val label5: @Composable () -> Unit = @Composable {
        Text(text = "Инфо о чипе")
    }
    val label6: @Composable RowScope.() -> Unit = @Composable {
        // The error color marks the unbind action as destructive, unlike the plain "Отмена" beside
        // it.
        Text(text = "Отвязать", color = MaterialTheme.colorScheme.error)
    }
    val label7: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "Отмена")
    }
    val label8: @Composable () -> Unit = @Composable {
        Text(text = "Отвязать чип?")
    }
    val label9: @Composable RowScope.() -> Unit = @Composable {
        // The error color marks track clearing as destructive, since the text in label12 says
        // deleted points cannot be recovered.
        Text(text = "Очистить", color = MaterialTheme.colorScheme.error)
    }
    val label10: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "Отмена")
    }
    val label11: @Composable () -> Unit = @Composable {
        Text(text = "Очистить трек?")
    }
    val label12: @Composable () -> Unit = @Composable {
        Text(text = "Все записанные точки этой команды будут удалены без возможности восстановления.")
    }
    val label13: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "Настройки")
    }
    val label14: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "Закрыть")
    }
    val label15: @Composable () -> Unit = @Composable {
        Text(text = "Геолокация выключена")
    }
    val label16: @Composable () -> Unit = @Composable {
        Text(text = "Запись начата, но точки появятся только после включения геолокации в настройках.")
    }
    val label17: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "Настройки")
    }
    val label18: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "Закрыть")
    }
    val label19: @Composable () -> Unit = @Composable {
        Text(text = "Нужен доступ к геолокации")
    }
    val label20: @Composable () -> Unit = @Composable {
        Text(text = "Разрешите доступ к местоположению в настройках приложения, чтобы записывать трек.")
    }
}
