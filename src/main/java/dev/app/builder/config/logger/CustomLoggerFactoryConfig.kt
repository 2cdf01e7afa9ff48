package dev.app.builder.config.logger

import org.apache.logging.log4j.Level
import org.apache.logging.log4j.core.LoggerContext
import org.apache.logging.log4j.core.appender.ConsoleAppender
import org.apache.logging.log4j.core.config.Configuration
import org.apache.logging.log4j.core.config.ConfigurationFactory
import org.apache.logging.log4j.core.config.ConfigurationSource
import org.apache.logging.log4j.core.config.Order
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilder
import org.apache.logging.log4j.core.config.builder.api.LayoutComponentBuilder
import org.apache.logging.log4j.core.config.builder.api.RootLoggerComponentBuilder
import org.apache.logging.log4j.core.config.builder.impl.BuiltConfiguration
import org.apache.logging.log4j.core.config.plugins.Plugin
import java.net.URI
import java.util.Objects
import java.util.Optional
import java.util.stream.Stream

@Order(1)
@Plugin(name = "AppConfigurationFactory", category = ConfigurationFactory.CATEGORY)
class CustomLoggerFactoryConfig : ConfigurationFactory() {

    override fun getSupportedTypes(): Array<String> = arrayOf("*")

    override fun getConfiguration(loggerContext: LoggerContext?, source: ConfigurationSource?): Configuration =
        getConfig(loggerContext, source.toString())

    override fun getConfiguration(loggerContext: LoggerContext?, name: String, configLocation: URI?): Configuration =
        getConfig(loggerContext, name)

    private fun getConfig(loggerContext: LoggerContext?, name: String): Configuration {
        val builder = ConfigurationFactory.newConfigurationBuilder()
        return createConfiguration(builder, name)
    }

    private fun createConfiguration(builder: ConfigurationBuilder<BuiltConfiguration>, name: String): Configuration {
        // A LOG_TYPE system property wins over the environment variable. When neither is set the
        // value is "", which yields the single type "" and so only the console appender.
        val logTypeValue = Stream.of(System.getProperty(LogType), System.getenv(LogType))
            .filter { Objects.nonNull(it) }
            .findFirst()
            .orElse("")
        // Spaces are stripped before splitting. For example " file, fluentb" becomes ["file",
        // "fluentb"]. Trailing empty entries from a final comma are dropped.
        val logTypes = logTypeValue.replace(" ", "")
            .split(",")
            .dropLastWhile { it.isEmpty() }

        // LOG_LEVEL is read only from system properties. An unset or unknown level name falls back
        // to INFO.
        val logLevel = Optional.ofNullable(System.getProperty("LOG_LEVEL"))
            .flatMap { Optional.ofNullable(Level.getLevel(it)) }
            .orElse(Level.INFO)

        builder.setStatusLevel(Level.INFO)
        addAppenders(builder, name, logTypes, logLevel)
        return builder.build()
    }

    private fun addAppenders(
        builder: ConfigurationBuilder<BuiltConfiguration>,
        name: String,
        logTypes: List<String>,
        logLevel: Level
    ) {
        val refs = mutableListOf<String>()

        builder.setConfigurationName(name)
        // Exactly one stdout appender is added: JSON under "fluentd", otherwise the pattern
        // console.
        if (logTypes.contains("fluentd")) {
            refs.add(fluentdBuilder(builder))
        } else {
            refs.add(consoleBuilder(builder))
        }
        // At most one FILE appender is added: JSON under "fluentb", otherwise the pattern file.
        if (logTypes.contains("file") && !logTypes.contains("fluentb")) {
            refs.add(rollingAccessFile(builder, PatternLayout, "100"))
        }
        if (logTypes.contains("fluentb")) {
            // A null max is passed through, so the rollover strategy gets no explicit max.
            refs.add(rollingAccessFile(builder, DefaultJsonLayout, null))
        }
        if(logTypes.contains("logentries")) {
            refs.add(logentries(builder))
        }

        // Every collected ref is attached to a single async root logger at the chosen level.
        val asyncLogger: RootLoggerComponentBuilder = builder.newAsyncRootLogger(logLevel)
        refs.forEach { asyncLogger.add(builder.newAppenderRef(it)) }
        builder.add(asyncLogger)
        builder.build()
    }

    private fun fluentdBuilder(builder: ConfigurationBuilder<BuiltConfiguration>): String {
        val stdout = builder
            .newAppender(Fluentd, Console)
            .addAttribute("target", ConsoleAppender.Target.SYSTEM_OUT)
            .addComponent(getJsonLayoutBuilder(builder))
        builder.add(stdout)
        return Fluentd
    }

    private fun consoleBuilder(builder: ConfigurationBuilder<BuiltConfiguration>): String {
        val console = builder.newAppender(Console, Console)
            .addAttribute("target", ConsoleAppender.Target.SYSTEM_OUT)
            .addComponent(
                builder.newLayout(PatternLayout)
                    .addAttribute(
                        "pattern",
                        "%highlight{%d{HH:mm:ss.SS}[%-5level][%X{traceId}][%-10t]%-40.40logger{1.} : %msg}%throwable%n"
                    )
            )
        builder.add(console)
        return Console
    }

    private fun rollingAccessFile(
        builder: ConfigurationBuilder<BuiltConfiguration>,
        layout: String,
        maxRoll: String?
    ): String {
        // The file rolls on startup, on every time interval of the file pattern's smallest date
        // unit (days here), and at 20 MB. %i numbers rolls within one day.
        val triggeringPolicy = builder
            .newComponent("Policies")
            .addComponent(builder.newComponent("OnStartupTriggeringPolicy"))
            .addComponent(builder.newComponent("TimeBasedTriggeringPolicy").addAttribute("interval", 1))
            .addComponent(builder.newComponent("SizeBasedTriggeringPolicy").addAttribute("size", "20 MB"))

        val defaultStrategy = builder.newComponent("DefaultRolloverStrategy").addAttribute("max", maxRoll)

        val rollingFile = builder
            .newAppender(File, "RollingRandomAccessFile")
            .addAttribute("fileName", "logs/application.log")
            .addAttribute("filePattern", "logs/\$\${date:yyyy-MM}/application-%d{MM-dd-yyyy}-%i.log.gz")
            .addComponent(getLayout(builder, layout))
            .addComponent(triggeringPolicy)
            .addComponent(defaultStrategy)

        builder.add(rollingFile)
        return File
    }

    private fun logentries(builder: ConfigurationBuilder<BuiltConfiguration>): String {
        val builderLogentries = builder
            .newAppender(Logentries, Logentries)
            .addAttribute("name", Logentries)
            .addAttribute("token", System.getProperty("LOG_TOKEN"))
            .addAttribute("logHostName", true)
            .addAttribute("hostName", System.getProperty("component.name"))
            .addComponent(
                builder.newLayout(PatternLayout)
                    .addAttribute("pattern", Pattern)
            )
        builder.add(builderLogentries)
        return Logentries
    }

    private fun getLayout(builder: ConfigurationBuilder<BuiltConfiguration>, layout: String): LayoutComponentBuilder {
        if (layout == DefaultJsonLayout) {
            return getJsonLayoutBuilder(builder)
        }
        return getPatternLayoutBuilder(builder)
    }

    private fun getPatternLayoutBuilder(builder: ConfigurationBuilder<BuiltConfiguration>): LayoutComponentBuilder {
        return builder.newLayout(PatternLayout)
            .addAttribute("Pattern", Pattern)
    }

    private fun getJsonLayoutBuilder(builder: ConfigurationBuilder<BuiltConfiguration>): LayoutComponentBuilder {
        // setPackages lets the plugin lookup find DefaultJsonLayout in dev.app.logger.
        return builder.setPackages("dev.app.logger").newLayout(DefaultJsonLayout)
            .addAttribute("compact", true)
            .addAttribute("eventEol", true)
    }

    private companion object {
        private const val Console = "CONSOLE"
        private const val File = "FILE"
        private const val Logentries = "LOGENTRIES"
        private const val Fluentd = "FLUENTD"
        private const val LogType = "LOG_TYPE"
        private const val PatternLayout = "PatternLayout"
        private const val DefaultJsonLayout = "DefaultJsonLayout"
        private const val Pattern = "%d{HH:mm:ss.SSS} [%t] %-5level %logger{36} - %msg%n"
    }
}
