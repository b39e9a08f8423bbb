/*
 * A memberless payload that backends serialize and event stores persist.
 */
package app.bridge

class TransportPayload
