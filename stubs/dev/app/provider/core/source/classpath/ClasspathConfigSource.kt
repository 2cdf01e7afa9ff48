// Stand-in for the maker's configuration library: hands on to cfg4j's ClasspathConfigurationSource.
package dev.app.provider.core.source.classpath

typealias ClasspathConfigSource = org.cfg4j.source.classpath.ClasspathConfigurationSource
