package ba;

/** Base of n_2; holds nothing of its own. */
class m_2 {
}
