package ba;

/** Base of the array helpers (d_2, e_2); holds nothing of its own. */
class c_2 {
}
