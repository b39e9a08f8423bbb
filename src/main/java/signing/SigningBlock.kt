package signing

import java.nio.ByteBuffer

// The whole APK Signing Block as read from the file, and its offset in the file.
class SigningBlock(@JvmField val buffer: ByteBuffer, @JvmField val offset: Long)
