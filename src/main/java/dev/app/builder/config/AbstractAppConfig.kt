/*
 * Loads a service's YAML settings through cfg4j, choosing both the configuration source and the
 * environment (the path inside the source) from the service's environment name. Subclasses call
 * chooseConfigurationSource and chooseEnvironment and combine the results. In "dev" the classpath
 * file and a local config directory are merged, and either may be missing. Every other environment
 * needs the file on the classpath. The environment is the root for "dev" and "local", and
 * otherwise the app/env/service path.
 */
package dev.app.builder.config

import dev.app.builder.properties.PropertyConfigLoader
import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.Logger
import org.cfg4j.source.ConfigurationSource
import org.cfg4j.source.classpath.ClasspathConfigurationSource
import org.cfg4j.source.compose.MergeConfigurationSource
import org.cfg4j.source.context.environment.DefaultEnvironment
import org.cfg4j.source.context.environment.Environment
import org.cfg4j.source.context.environment.ImmutableEnvironment
import org.cfg4j.source.files.FilesConfigurationSource
import java.io.IOException
import java.nio.file.Path
import java.nio.file.Paths

abstract class AbstractAppConfig(
    private val appServiceConfig: AppServiceConfig,
) {

    private companion object {
        private const val YamlFormat: String = ".yaml"
        private val logger: Logger = LogManager.getLogger()
    }

    /**
     * Only the exact names "dev" and "local" read from the source root; any other name, such as
     * "prod", narrows reads to the subtree given by servicePropertiesPath.
     */
    protected fun chooseEnvironment(): Environment = when {
        listOf("dev", "local").contains(appServiceConfig.envName) -> DefaultEnvironment()
        else -> ImmutableEnvironment(servicePropertiesPath())
    }

    /**
     * The file name is the service name plus ".yaml", so service "cart" looks for "cart.yaml".
     */
    protected fun chooseConfigurationSource(): ConfigurationSource {
        val serviceConfigFileName = appServiceConfig.serviceName.plus(YamlFormat)
        return when {
            appServiceConfig.envName == "dev" -> {
                val resourceConfigSource: ConfigurationSource? = getResourceConfigurationSource(serviceConfigFileName)
                val repositoryConfigSource: ConfigurationSource? = getLocalRepositoryConfigurationSource(serviceConfigFileName)
                // listOfNotNull drops whichever source was not found, so the merge may hold two,
                // one or zero sources without failing here.
                MergeConfigurationSource(
                    *listOfNotNull(
                        resourceConfigSource,
                        repositoryConfigSource
                    ).toTypedArray()
                )
            }
            else -> getResourceConfigurationSource(serviceConfigFileName)
                ?: throw IllegalStateException("Configs for ${serviceConfigFileName} not found in classpath")
        }
    }

    /**
     * Returns null when the configured root path does not exist, so dev can run on classpath
     * settings alone.
     */
    private fun getLocalRepositoryConfigurationSource(serviceConfigName: String): ConfigurationSource? {
        val configPath = PropertyConfigLoader.configurationProperties
        return if (configPath.toFile().exists()) {
            // listFiles returns null when "links" is absent or not a directory; that case is
            // logged and treated as an empty directory.
            val linkFiles = configPath.resolve("links").toFile().listFiles()
            if (linkFiles == null) {
                logger.info("links directory doesn't exist")
            }
            val dirLinks = linkFiles ?: emptyArray()
            val configPaths: MutableList<Path> = dirLinks
                .filter { it.isFile && it.name.endsWith(YamlFormat) }
                .map { it.toPath() }
                .toMutableList()

            // The app-specific file is appended after every linked YAML file, giving a list such
            // as [links/a.yaml, links/b.yaml, <appName>/cart.yaml].
            configPaths.add(
                configPath
                    .resolve(appServiceConfig.appName)
                    .resolve(serviceConfigName)
            )
            FilesConfigurationSource { configPaths }
        } else {
            null
        }
    }

    /**
     * The stream is opened only to test that the resource exists and is closed at once by use; a
     * missing resource yields null, and an IOException is logged and also yields null.
     */
    private fun getResourceConfigurationSource(serviceConfigName: String): ConfigurationSource? {
        return try {
            javaClass.classLoader
                .getResourceAsStream(serviceConfigName)
                ?.use {
                    ClasspathConfigurationSource { listOf(Paths.get(serviceConfigName)) }
                }
        } catch (ex: IOException) {
            logger.error("Error loading classpath resources {}", serviceConfigName, ex)
            null
        }
    }

    /**
     * Builds a path such as "shop/prod/cart" from appName "shop", envName "prod" and serviceName
     * "cart".
     */
    private fun servicePropertiesPath(): String =
        "${appServiceConfig.appName}/${appServiceConfig.envName}/${appServiceConfig.serviceName}"
}
