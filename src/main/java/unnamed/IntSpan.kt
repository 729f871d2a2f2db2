package unnamed

/** The ints from [start] to [end], both included. */
class IntSpan(private val start: Int, private val end: Int) {
    operator fun iterator(): IntRangeIterator = IntRangeIterator(start, end)
}

/** Runs over the ints from start to end, both included. */
class IntRangeIterator(start: Int, private val end: Int) : IntIterator() {
    private var next = start.toLong()

    override fun hasNext(): Boolean = next <= end

    override fun nextInt(): Int {
        if (next > end) throw NoSuchElementException()
        return next++.toInt()
    }
}
