// Stand-in for the maker's DefaultJsonLayout log4j2 plugin: hands on to log4j-core's JsonLayout.
package dev.app.logger

import org.apache.logging.log4j.core.Layout
import org.apache.logging.log4j.core.config.Node
import org.apache.logging.log4j.core.config.plugins.Plugin
import org.apache.logging.log4j.core.config.plugins.PluginAttribute
import org.apache.logging.log4j.core.config.plugins.PluginFactory
import org.apache.logging.log4j.core.layout.JsonLayout

@Plugin(name = "DefaultJsonLayout", category = Node.CATEGORY, elementType = Layout.ELEMENT_TYPE)
class DefaultJsonLayout {
    companion object {
        @JvmStatic
        @PluginFactory
        fun createLayout(
            @PluginAttribute("compact") compact: Boolean,
            @PluginAttribute("eventEol") eventEol: Boolean,
        ): JsonLayout = JsonLayout.newBuilder().setCompact(compact).setEventEol(eventEol).build()
    }
}
