/*
 * Forwards ViewPager page-change callbacks to optional lambdas: each overridden method passes its
 * arguments to its matching listener, or does nothing while that listener is null.
 */
package unnamed

import androidx.viewpager.widget.ViewPager

class PageChangeListener : ViewPager.OnPageChangeListener {


    @JvmField
    var pageSelectedListener: ((Int) -> Unit?)? = null
    fun setPageSelectedListener(value: ((position: Int) -> Unit)) {
        this.pageSelectedListener = value
    }

    @JvmField
    var scrollStateListener: ((Int) -> Unit?)? = null
    fun setScrollStateListener(value: ((state: Int) -> Unit)) {
        this.scrollStateListener = value
    }

    override fun onPageSelected(position: Int) {
        pageSelectedListener?.invoke(position)
    }

    @JvmField
    var onPageScrolledListener: ((Int, Float, Int) -> Unit)? = null
    fun setOnPageScrolledListener(value: ((position: Int, positionOffset: Float, positionOffsetPixels: Int) -> Unit)) {
        this.onPageScrolledListener = value
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        onPageScrolledListener?.invoke(position, positionOffset, positionOffsetPixels)
    }

    /**
     * The state value comes straight from ViewPager and is passed on unchanged.
     */
    override fun onPageScrollStateChanged(state: Int) {
        scrollStateListener?.invoke(state)
    }
}
