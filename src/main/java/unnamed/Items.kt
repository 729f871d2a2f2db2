package unnamed

/** A source of items to iterate over. */
interface Items : Iterable<Any?>
