package interop

/**
 * Base of the model classes that wrap an object read from native data (e.g. a FlatBuffers table).
 */
abstract class NativeBase(val nativeObject: Any)
