package com.elvitec.curo.flightlog

import java.io.File
import java.io.IOException
import java.net.InetSocketAddress
import javax.net.ssl.SSLException
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

/**
 * Starts the stand-in server of stubs/ (stubs/server/StubServer.java, built by stubs/build.sh)
 * once per test JVM, as a process of its own: Robolectric's security providers would break the
 * JDK's TLS server inside the test JVM. A stand-in of this build already on port 443 is used as
 * it is; one with another certificate (another checkout's run) is waited out.
 */
object StubServers {
    /** The stubs folder; tests run from the project root. */
    val root: File = File("stubs").absoluteFile

    /** stubs/data's sample flight record with no GPS fix: every frame's latitude, longitude and satellites are 0. */
    fun sampleFlightRecordWithoutGpsFix(): String =
        File(root, "data/DJIFlightRecord_sample.txt").readLines().joinToString("\n") { line ->
            if (line.startsWith("2025-")) line.split(" ").mapIndexed { i, f -> if (i in 2..3 || i == 9) "0" else f }.joinToString(" ") else line
        }

    fun ensureStarted() {
        synchronized(System.getProperties()) {
            if (System.getProperty(STARTED) != null) return
            val deadline = System.currentTimeMillis() + 180_000
            var server: Process? = null
            while (ours() != true) {
                if (ours() == null && server?.isAlive != true) server = launch()
                check(System.currentTimeMillis() < deadline) { "no stand-in server of this build on port 443, see stubs/target/server.log" }
                Thread.sleep(100)
            }
            System.setProperty(STARTED, "true")
        }
    }

    private fun launch(): Process {
        val java = File(System.getProperty("java.home"), "bin/java").path
        val server = ProcessBuilder(java, "-cp", File(root, "target/classes").path, "StubServer", root.path)
            .redirectErrorStream(true)
            .redirectOutput(File(root, "target/server.log"))
            .start()
        Runtime.getRuntime().addShutdownHook(Thread { server.destroy() })
        return server
    }

    /** True when this build's server answers TLS on port 443, false for another one, null for none. */
    private fun ours(): Boolean? =
        try {
            (SSLSocketFactory.getDefault().createSocket() as SSLSocket).use {
                it.connect(InetSocketAddress("127.0.0.1", 443), 500)
                it.startHandshake()
            }
            true
        } catch (e: SSLException) {
            false
        } catch (e: IOException) {
            null
        }

    private const val STARTED = "stubs.server.started"
}
