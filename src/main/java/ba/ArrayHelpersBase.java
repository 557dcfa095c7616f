package ba;

/** Base of the array helpers (JvmArrayHelpers, ArrayElementHelpers); holds nothing of its own. */
class ArrayHelpersBase {
}
