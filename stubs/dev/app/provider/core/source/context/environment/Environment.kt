// Stand-in for the maker's configuration library: hands on to cfg4j's Environment.
package dev.app.provider.core.source.context.environment

typealias Environment = org.cfg4j.source.context.environment.Environment
