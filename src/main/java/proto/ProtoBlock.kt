package proto

// A file entry of a ProtoMap: its id and length.
class ProtoBlock(@JvmField val fileId: String, @JvmField val length: Long)
