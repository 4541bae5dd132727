/*
 * Application that builds one AppContainer lazily, on first access.
 */
package ru.evmevex.evmevex

import android.app.Application

class Kolco24App : Application() {
    val container: AppContainer by lazy { AppContainer(this) }
}
