package stubs

import org.junit.rules.ExternalResource
import yo.lib.mp.model.options.GeneralSettings

/** The stub server for each test, with the app's servers pointed at it. */
open class StubServerRule : ExternalResource() {
    lateinit var server: StubServer
        private set

    override fun before() {
        server = StubServer.start(0)
        GeneralSettings.setServerRootDomain(server.rootDomain)
    }

    override fun after() {
        // Stopped after each test, so no server outlives it.
        server.stop()
    }
}
