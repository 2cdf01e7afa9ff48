// Stand-in for the maker's configuration library: hands on to cfg4j's ImmutableEnvironment.
package dev.app.provider.core.source.context.environment

typealias ImmutableEnvironment = org.cfg4j.source.context.environment.ImmutableEnvironment
