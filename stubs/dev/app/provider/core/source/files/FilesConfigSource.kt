// Stand-in for the maker's configuration library: hands on to cfg4j's FilesConfigurationSource.
package dev.app.provider.core.source.files

typealias FilesConfigSource = org.cfg4j.source.files.FilesConfigurationSource
