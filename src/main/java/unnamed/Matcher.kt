package unnamed

/** The supertype of the matchers. */
interface Matcher
