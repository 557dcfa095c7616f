package ba;

/** Base of the map facade MapHelpers; holds nothing of its own. */
class MapHelpersBase {
}
