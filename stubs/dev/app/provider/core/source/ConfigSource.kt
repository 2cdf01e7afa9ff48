// Stand-in for the maker's configuration library: hands on to cfg4j's ConfigurationSource.
package dev.app.provider.core.source

typealias ConfigSource = org.cfg4j.source.ConfigurationSource
