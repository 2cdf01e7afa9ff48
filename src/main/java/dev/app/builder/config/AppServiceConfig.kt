package dev.app.builder.config

import dev.app.builder.properties.AppProperties

/**
 * Names the app, env and service that AbstractAppConfig picks its sources for. Each defaults to
 * its lookup: the app and service system properties and the APP_ENV environment variable.
 */
data class AppServiceConfig(
    val appName: String = System.getProperty(AppProperties.AppNameProperty),
    val envName: String = System.getenv(AppProperties.Environment),
    val serviceName: String = System.getProperty(AppProperties.ServiceNameProperty),
)
