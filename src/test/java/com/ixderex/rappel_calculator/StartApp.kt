/*
 * Starts MainActivity under Robolectric, clicks the keys named by their labels in the keys system
 * property, then prints the screen as text. findKey walks the view tree depth first and returns
 * the first clickable TextView whose text equals the label. printScreen walks the same tree and
 * skips hidden views. It prints a horizontal row's visible TextViews on one line and any other
 * non-empty TextView on a line of its own.
 */
package com.ixderex.rappel_calculator

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * Starts the app as Android does, presses the keys named by their labels in -Dkeys and prints the
 * screen, one line for each row of views: mvn -q test -Dtest=StartApp -Dkeys="1 0 0 +18%"
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val root = activity.findViewById<ViewGroup>(android.R.id.content)!!
        // Splitting on single spaces can give empty entries, which are dropped, so an unset
        // property clicks nothing.
        for (key in System.getProperty("keys", "").split(" ").filter { it.isNotEmpty() }) {
            val view = findKey(root, key) ?: throw IllegalArgumentException("No key labelled $key")
            view.performClick()
            ShadowLooper.idleMainLooper()
        }
        printScreen(root)
    }

    private fun findKey(view: View, label: String): View? {
        // Requiring a click listener skips plain text views that happen to show the same label.
        if (view is TextView && view.hasOnClickListeners() && view.text.toString() == label) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) findKey(view.getChildAt(i), label)?.let { return it }
        }
        return null
    }

    /** Prints each visible text; the keys of one row share a line. */
    private fun printScreen(view: View) {
        if (view.visibility != View.VISIBLE) return
        // Only direct TextView children of a row are printed; groups nested inside a row are not
        // walked.
        if (view is LinearLayout && view.orientation == LinearLayout.HORIZONTAL) {
            val labels = (0 until view.childCount).map { view.getChildAt(it) }
                .filter { it.visibility == View.VISIBLE && it is TextView }
            println(labels.joinToString("  ") { (it as TextView).text })
        } else if (view is ViewGroup) {
            for (i in 0 until view.childCount) printScreen(view.getChildAt(i))
        } else if (view is TextView && view.text.isNotEmpty()) {
            println(view.text)
        }
    }
}
