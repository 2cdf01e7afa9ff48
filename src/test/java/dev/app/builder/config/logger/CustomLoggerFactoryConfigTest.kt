/*
 * Starts a fresh log4j2 LoggerContext under chosen system properties and checks the appenders,
 * layouts and levels it builds. LOG_TYPE picks the outputs, LOG_LEVEL sets the root level, and the
 * logentries output also reads LOG_TOKEN and component.name. Every test goes through withContext,
 * which sets the properties before start and clears them after stop. Without LOG_TYPE, the
 * assertions expect a single pattern-layout console appender at INFO.
 */
package dev.app.builder.config.logger

import org.apache.logging.log4j.Level
import org.apache.logging.log4j.core.Appender
import org.apache.logging.log4j.core.LoggerContext
import org.apache.logging.log4j.core.appender.ConsoleAppender
import org.apache.logging.log4j.core.appender.RollingRandomAccessFileAppender
import org.apache.logging.log4j.core.appender.rolling.DefaultRolloverStrategy
import org.apache.logging.log4j.core.impl.Log4jLogEvent
import org.apache.logging.log4j.core.layout.JsonLayout
import org.apache.logging.log4j.core.layout.PatternLayout
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.apache.logging.log4j.message.SimpleMessage
import org.junit.jupiter.api.Test

class CustomLoggerFactoryConfigTest {

    /** Starts a fresh context as log4j2 does at startup, with the given system properties set meanwhile. */
    private fun withContext(vararg properties: Pair<String, String>, check: (LoggerContext) -> Unit) {
        // The properties are set before start, since the configuration is built during start and
        // reads them then.
        properties.forEach { System.setProperty(it.first, it.second) }
        val context = LoggerContext("test")
        try {
            context.start()
            check(context)
        } finally {
            // Stopping and clearing happen in finally, so a failed assertion leaves no context
            // running and no property set for the next test.
            context.stop()
            properties.forEach { System.clearProperty(it.first) }
        }
    }

    @Test
    fun noLogTypeGivesPatternConsoleAtInfo() {
        withContext { context ->
            val console = context.configuration.getAppender<ConsoleAppender>("CONSOLE")
            assertTrue(console.layout is PatternLayout)
            // The single appender is CONSOLE, so no file or JSON output is added by default.
            assertEquals(1, context.configuration.appenders.size)
            assertTrue(context.getLogger("orders").isInfoEnabled)
            assertFalse(context.getLogger("orders").isDebugEnabled)
        }
    }

    @Test
    fun fluentdGivesOneJsonLinePerEvent() {
        withContext("LOG_TYPE" to "fluentd") { context ->
            val fluentd = context.configuration.getAppender<ConsoleAppender>("FLUENTD")
            val event = Log4jLogEvent.newBuilder().setLevel(Level.INFO).setMessage(SimpleMessage("shown")).build()
            val line = (fluentd.layout as JsonLayout).toSerializable(event)
            // trimEnd drops the end-of-event newline, so a compact event must then count as
            // exactly one line.
            assertEquals(1, line.trimEnd().lines().size, line)
            // The event ends with a newline and carries the message text as a JSON "message"
            // field.
            assertTrue(line.endsWith("\n") && line.contains("\"message\":\"shown\""), line)
        }
    }

    @Test
    fun fileAndFluentbRollLogsApplicationLogWithTheirLayouts() {
        // fluentb passes no max, so the strategy keeps its default of 7.
        val cases = listOf(Triple("file", PatternLayout::class.java, 100), Triple("fluentb", JsonLayout::class.java, 7))
        for ((type, layout, max) in cases) {
            // The leading space and the "console," entry show that LOG_TYPE is a comma-separated
            // list that tolerates whitespace and keeps CONSOLE beside the rolling file.
            withContext("LOG_TYPE" to " console, $type") { context ->
                val file = context.configuration.getAppender<RollingRandomAccessFileAppender>("FILE")
                assertEquals("logs/application.log", file.fileName)
                assertTrue(layout.isInstance(file.layout), type)
                // file keeps up to 100 rolled files, and fluentb keeps 7.
                assertEquals(max, (file.manager.rolloverStrategy as DefaultRolloverStrategy).maxIndex)
                assertNotNull(context.configuration.getAppender<ConsoleAppender>("CONSOLE"))
            }
        }
        // With both file and fluentb listed, the one FILE appender takes the JSON layout, and the
        // root logger refers to CONSOLE then FILE, in that order.
        withContext("LOG_TYPE" to "file, fluentb") { context ->
            assertTrue(context.configuration.getAppender<RollingRandomAccessFileAppender>("FILE").layout is JsonLayout)
            assertEquals(listOf("CONSOLE", "FILE"), context.configuration.rootLogger.appenderRefs.map { it.ref })
        }
    }

    @Test
    fun logentriesAddsItsAppender() {
        // The logentries output is given a token and a component name along with its type.
        withContext("LOG_TYPE" to "logentries", "LOG_TOKEN" to "token", "component.name" to "orders") { context ->
            assertNotNull(context.configuration.getAppender<Appender>("LOGENTRIES"))
        }
    }

    @Test
    fun logLevelSetsTheRootLevelAndUnknownGivesInfo() {
        withContext("LOG_LEVEL" to "DEBUG") { assertEquals(Level.DEBUG, it.configuration.rootLogger.level) }
        // A name that is not a log4j level falls back to INFO instead of failing.
        withContext("LOG_LEVEL" to "LOUD") { assertEquals(Level.INFO, it.configuration.rootLogger.level) }
    }
}
