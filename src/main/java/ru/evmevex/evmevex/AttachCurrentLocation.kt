/*
 * Reads the current location fix from the container's provider and stores it on the given mark.
 */
package ru.evmevex.evmevex

import ru.evmevex.evmevex.data.MarkRepository

suspend fun attachCurrentLocation(markRepo: MarkRepository, markId: String, container: AppContainer) {
                                        val fix = container.currentLocationProvider.current()
                                        markRepo.attachLocation(markId, fix)
                                    }
