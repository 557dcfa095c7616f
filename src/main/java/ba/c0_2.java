package ba;

/** Base of the map facade x_2; holds nothing of its own. */
class c0_2 {
}
