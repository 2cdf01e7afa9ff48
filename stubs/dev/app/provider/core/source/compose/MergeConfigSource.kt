// Stand-in for the maker's configuration library: hands on to cfg4j's MergeConfigurationSource.
package dev.app.provider.core.source.compose

typealias MergeConfigSource = org.cfg4j.source.compose.MergeConfigurationSource
