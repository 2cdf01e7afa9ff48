/*
 * Checks which configuration source AbstractAppConfig picks for each environment and what
 * properties that source yields. ServiceConfig fixes the app to "shop" and flattens the chosen
 * source's configuration into a string map. Tests that read the repository point the config.path
 * system property at a temporary folder and write YAML into it, and each test's properties are
 * cleared afterwards. Per the assertions, dev merges the classpath file with repository files,
 * local ignores the repository, and other environments read their own folder.
 */
package dev.app.builder.config

import dev.app.builder.properties.AppProperties
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class AbstractAppConfigTest {

    /**
     * The service defaults to "orders", so the classpath file looked up is orders.yaml, as the
     * billing case's error message shows.
     */
    class ServiceConfig(env: String, service: String = "orders") :
        AbstractAppConfig(AppServiceConfig("shop", env, service)) {
        fun properties(): Map<String, String> {
            val source = chooseConfigurationSource()
            // The source is initialised before any configuration is read from it.
            source.init()
            return source.getConfiguration(chooseEnvironment()).entries
                .associate { it.key.toString() to it.value.toString() }
        }
    }

    @TempDir
    lateinit var repository: Path

    /**
     * System properties are shared across the JVM, so a config.path left set would send later
     * tests, such as the prod one, to a deleted folder.
     */
    @AfterEach
    fun clearConfigPath() {
        System.clearProperty(AppProperties.ConfigPathProperty)
    }

    /**
     * Creates any missing parent folders, so a path such as "shop/orders.yaml" lands under the
     * app's folder in the repository.
     */
    private fun write(path: String, text: String) {
        val file = repository.resolve(path)
        Files.createDirectories(file.parent)
        Files.writeString(file, text)
    }

    @Test
    fun devMergesClasspathWithRepositoryWhoseValuesWin() {
        System.setProperty(AppProperties.ConfigPathProperty, repository.toString())
        write("shop/orders.yaml", "orders:\n  name: repository\n")
        // The expected port of 8080 comes only from the classpath file, while the repository's
        // name replaces the classpath value.
        assertEquals(mapOf("orders.name" to "repository", "orders.port" to "8080"), ServiceConfig("dev").properties())

        // A file under links is merged in as well, adding "region" beside the service's keys.
        write("links/common.yaml", "region: eu\n")
        assertEquals(
            mapOf("orders.name" to "repository", "orders.port" to "8080", "region" to "eu"),
            ServiceConfig("dev").properties()
        )
    }

    @Test
    fun localReadsTheClasspathFileAlone() {
        System.setProperty(AppProperties.ConfigPathProperty, repository.toString())
        write("shop/orders.yaml", "orders:\n  name: repository\n")
        assertEquals(mapOf("orders.name" to "classpath", "orders.port" to "8080"), ServiceConfig("local").properties())
    }

    @Test
    fun otherEnvReadsTheEnvFolderAndNeedsTheClasspathFile() {
        assertEquals(mapOf("orders.name" to "prod"), ServiceConfig("prod").properties())
        // A service with no classpath file fails with IllegalStateException instead of giving an
        // empty map.
        val error = assertThrows(IllegalStateException::class.java) { ServiceConfig("prod", "billing").properties() }
        assertEquals("Configs for billing.yaml not found in classpath", error.message)
    }
}
