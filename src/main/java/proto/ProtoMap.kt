package proto

import io.sentry.hints.j_2

// One map value as parseProtoMap reads it: fields 1 to 9 of the nested message (6 and 8 unkept).
class ProtoMap(
    @JvmField val appId: Int,
    @JvmField val packageName: String,
    @JvmField val files: List<ProtoBlock>,
    @JvmField val headerList: List<String>,
    @JvmField val mfHeaders: List<String>,
    @JvmField val headers: List<ProtoHeader>,
    @JvmField val blocks: List<j_2>,
)
