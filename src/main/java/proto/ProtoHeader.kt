/*
 * An immutable record of an id, a name and a size.
 */
package proto

class ProtoHeader(@JvmField val id: String, @JvmField val name: String, @JvmField val size: Long)
