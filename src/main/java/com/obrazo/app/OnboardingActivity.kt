/*
 * Shows a five-page swipeable introduction, then records that it has been seen and opens the main
 * screen. A ViewPager with an inner PagerAdapter renders each entry of the pages list. A row of
 * dot TextViews mirrors the current position, and the page-change listener keeps the dots and the
 * button label in step with the pager. The Next button moves forward one page at a time; on the
 * last page it writes the onboarding flag and the installed version code to SessionStore, then
 * starts MainActivity and finishes.
 */
package com.obrazo.app

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.obrazo.app.data.SessionStore
import com.obrazo.app.data.UpdateManager
import com.obrazo.app.databinding.ActivityOnboardingBinding
import kotlinx.coroutines.launch

class OnboardingActivity : AppCompatActivity() {

    private lateinit var binding: ActivityOnboardingBinding
    lateinit var session: SessionStore

    /**
     * title and description are string resource ids, resolved with getString only when a page view
     * is inflated.
     */
    private data class Page(val icon: String, val title: Int, val description: Int)

    private val pages = listOf(
        Page("📔", R.string.onb_title_1, R.string.onb_desc_1),
        Page("👥", R.string.onb_title_2, R.string.onb_desc_2),
        Page("✍️", R.string.onb_title_3, R.string.onb_desc_3),
        Page("🔔", R.string.onb_title_4, R.string.onb_desc_4),
        Page("📷", R.string.onb_title_5, R.string.onb_desc_5),
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOnboardingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        session = SessionStore(this)

        binding.viewPager.adapter = OnboardingAdapter()
        buildIndicators()

        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(pos: Int, off: Float, px: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageSelected(pos: Int) {
                updateIndicators(pos)
                binding.btnNext.text = if (pos == pages.lastIndex) getString(R.string.start) else getString(R.string.next)
            }
        })

        binding.btnNext.setOnClickListener {
            // With five pages lastIndex is 4, so indexes 0 to 3 just scroll forward with animation
            // and index 4 completes onboarding.
            if (binding.viewPager.currentItem < pages.lastIndex) {
                binding.viewPager.setCurrentItem(binding.viewPager.currentItem + 1, true)
            } else {
                // The two session writes run in order inside lifecycleScope, so MainActivity
                // starts only after both have returned.
                lifecycleScope.launch {
                    session.markOnboardingShown()
                    session.setLastVersionCode(UpdateManager.localVersionCode(this@OnboardingActivity))
                    startActivity(Intent(this@OnboardingActivity, MainActivity::class.java))
                    // Finishing removes this screen from the back stack, so Back from MainActivity
                    // does not return here.
                    finish()
                }
            }
        }
    }

    private fun buildIndicators() {
        // Clearing first keeps the dot count equal to pages.size if this runs again.
        binding.indicators.removeAllViews()
        repeat(pages.size) {
            val dot = TextView(this).apply {
                text = "●"
                textSize = 12f
                setPadding(6, 0, 6, 0)
            }
            binding.indicators.addView(dot)
        }
        // The dots start with page 0 highlighted; later changes come from onPageSelected.
        updateIndicators(0)
    }

    private fun updateIndicators(pos: Int) {
        // Each child is cast to TextView, so the container must hold only the dots added above.
        for (i in 0 until binding.indicators.childCount) {
            (binding.indicators.getChildAt(i) as TextView).setTextColor(
                ContextCompat.getColor(this, if (i == pos) R.color.pj_primary else R.color.onboarding_dot)
            )
        }
    }

    private inner class OnboardingAdapter : PagerAdapter() {
        override fun getCount() = pages.size
        /**
         * instantiateItem returns the page view itself as its key, so an equality check is enough.
         */
        override fun isViewFromObject(view: View, obj: Any) = view == obj
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val page = pages[position]
            val view = LayoutInflater.from(this@OnboardingActivity)
                .inflate(R.layout.item_onboarding_page, container, false)
            view.findViewById<TextView>(R.id.tvIcon).text = page.icon
            view.findViewById<TextView>(R.id.tvTitle).text = getString(page.title)
            view.findViewById<TextView>(R.id.tvDescription).text = getString(page.description)
            container.addView(view)
            return view
        }
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // obj is the view returned by instantiateItem for this position.
            container.removeView(obj as View)
        }
    }
}
