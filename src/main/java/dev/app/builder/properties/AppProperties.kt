/*
 * Holds four string keys as compile-time constants in a companion object, usable without an
 * instance.
 */
package dev.app.builder.properties

internal class AppProperties {
    companion object {
        const val AppNameProperty = "app"
        const val ServiceNameProperty = "service"
        const val Environment = "APP_ENV"
        const val ConfigPathProperty = "config.path"
    }
}
