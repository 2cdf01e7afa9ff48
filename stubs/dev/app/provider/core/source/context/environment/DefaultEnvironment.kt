// Stand-in for the maker's configuration library: hands on to cfg4j's DefaultEnvironment.
package dev.app.provider.core.source.context.environment

typealias DefaultEnvironment = org.cfg4j.source.context.environment.DefaultEnvironment
