package unnamed

import java.net.Socket

import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.Route

/**
 * The socket, protocol, route and handshake of a single connection.
 */
interface Connection {

    /** Returns the socket that carries this connection. */
    fun socket(): Socket

    /** Returns the protocol negotiated by this connection. */
    fun protocol(): Protocol

    /** Returns the route used by this connection. */
    fun route(): Route

    /** Returns the handshake of this connection, or null if there is none. */
    fun handshake(): Handshake?
}
