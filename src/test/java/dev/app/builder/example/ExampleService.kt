/*
 * Loads the configuration of the service named by the JVM's app and service properties and
 * APP_ENV, then logs every key and value in sorted order.
 */
package dev.app.builder.example

import dev.app.builder.config.AbstractAppConfig
import dev.app.builder.config.AppServiceConfig
import org.apache.logging.log4j.LogManager

/**
 * A service's configuration: app, service and APP_ENV come from the settings it is started with.
 */
class ExampleServiceConfig : AbstractAppConfig(AppServiceConfig()) {
    fun properties(): Map<String, String> {
        val source = chooseConfigurationSource()
        source.init()
        return source.getConfiguration(chooseEnvironment()).entries
            .associate { it.key.toString() to it.value.toString() }
    }
}

fun main() {
    val logger = LogManager.getLogger("example")
    try {
        ExampleServiceConfig().properties().toSortedMap().forEach { (key, value) -> logger.info("{} = {}", key, value) }
    } finally {
        // The shutdown in finally stops the logging context even when loading throws.
        LogManager.shutdown()
    }
}
