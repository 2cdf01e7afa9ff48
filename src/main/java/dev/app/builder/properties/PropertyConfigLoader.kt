package dev.app.builder.properties

import java.nio.file.Path
import java.nio.file.Paths

/**
 * Finds the local copy of the configuration repository: the config.path system property, else
 * "config" under the working directory, made absolute.
 */
object PropertyConfigLoader {
    /**
     * A getter, so the property is read again on every access rather than once.
     */
    val configurationProperties: Path
        get() = Paths.get(System.getProperty(AppProperties.ConfigPathProperty, "config")).toAbsolutePath()
}
