/*
 * Walks OnboardingActivity's pager from the first of its five pages to the last with the Next
 * button, checking that the page indicator follows the current page. It then checks that the final
 * press leaves for MainActivity and records in SessionStore that onboarding was shown and for
 * which version code.
 */
package com.obrazo.app

import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.obrazo.app.data.SessionStore
import com.obrazo.app.data.UpdateManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class OnboardingTest : AppTestBase() {
    @Test
    fun fivePagesThenStartSavesShownAndVersion() {
        val screen = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        val pager = screen.findViewById<ViewPager>(R.id.viewPager)
        val dots = screen.findViewById<LinearLayout>(R.id.indicators)
        val next = screen.findViewById<Button>(R.id.btnNext)
        val lit = ContextCompat.getColor(app, R.color.pj_primary)
        // The dot for the current page is the only one drawn in the primary colour, and single()
        // fails if none or several are.
        fun litDot() = (0 until dots.childCount).single { (dots.getChildAt(it) as TextView).currentTextColor == lit }

        assertEquals(5, pager.adapter!!.count)
        assertEquals(5, dots.childCount)
        assertEquals(0, litDot())
        assertEquals(app.getString(R.string.onb_title_1), pager.getChildAt(0).findViewById<TextView>(R.id.tvTitle).text)
        repeat(4) { next.performClick() }
        assertEquals(4, pager.currentItem)
        assertEquals(4, litDot())
        // After four presses the last page is current and Next reads as start.
        assertEquals(app.getString(R.string.start), next.text.toString())

        next.performClick()
        var started: android.content.Intent? = null
        // The started intent is polled for until it appears.
        waitUntil { shadowOf(screen).nextStartedActivity?.also { started = it } != null }
        assertEquals(".MainActivity", started!!.component!!.shortClassName)
        assertTrue(screen.isFinishing)
        val session = SessionStore(app)
        assertTrue(runBlocking { session.isOnboardingShown() })
        assertEquals(UpdateManager.localVersionCode(app), runBlocking { session.lastVersionCodeNow() })
    }
}
