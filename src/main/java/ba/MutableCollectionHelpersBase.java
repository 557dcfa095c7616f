package ba;

/** Base of MutableCollectionHelpers; holds nothing of its own. */
class MutableCollectionHelpersBase {
}
