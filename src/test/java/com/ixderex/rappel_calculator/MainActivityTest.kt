/*
 * Drives MainActivity under Robolectric by clicking key views by id and reading the text views
 * they fill. As the asserts show, textView33 holds the typed expression and textView32 the live
 * result or the CGST line. textView34, textView31 and textView24 hold the SGST, total and
 * total-in-words lines, and textView19 starts a fresh entry. @Before builds a new activity for
 * every test, but the dialog test reads its saved rate preference back from a second activity in
 * the same test.
 */
package com.ixderex.rappel_calculator

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun press(vararg ids: Int) {
        for (id in ids) activity.findViewById<View>(id)!!.performClick()
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id)!!.text.toString()

    @Test
    fun startShowsZero() {
        assertEquals("0", text(R.id.textView33))
    }

    @Test
    fun digitsShowTheAmountInWords() {
        // textView6 types 1 and textView2 types 0, so these presses enter 100.
        press(R.id.textView6, R.id.textView2, R.id.textView2)
        assertEquals("100", text(R.id.textView33))
        assertEquals("One Hundred Rupees", text(R.id.textView32))
        press(R.id.textView19, R.id.textView12)
        assertEquals("5", text(R.id.textView33))
    }

    @Test
    fun decimalPointOncePerOperandAndNotAfterAnOperator() {
        // The presses are 1 2 . 5 .; the second point in one operand is ignored, giving 12.5.
        press(R.id.textView6, R.id.textView7, R.id.textView3, R.id.textView12, R.id.textView3)
        assertEquals("12.5", text(R.id.textView33))
        press(R.id.textView19, R.id.textView12, R.id.textView3, R.id.textView12)
        assertEquals("5.5", text(R.id.textView33))
        // A point right after + is refused with a toast and leaves 12+ unchanged.
        press(R.id.textView19, R.id.textView6, R.id.textView7, R.id.textView4, R.id.textView3)
        assertEquals("12+", text(R.id.textView33))
        assertEquals("Invalid Operation", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun operatorsShowTheLiveResult() {
        val twelve = intArrayOf(R.id.textView19, R.id.textView6, R.id.textView7)
        for ((operator, result) in listOf(
            R.id.textView4 to "15.0", R.id.textView9 to "9.0",
            R.id.textView15 to "36.0", R.id.textView20 to "4.0"
        )) {
            // Each round starts with textView19, so 12 op 3 is computed fresh each time: 15, 9, 36
            // and 4.
            press(*twelve, operator, R.id.textView8)
            assertEquals(result, text(R.id.textView32))
        }
        // After 50, textView5 makes the live result 0.5.
        press(R.id.textView19, R.id.textView12, R.id.textView2, R.id.textView5)
        assertEquals("0.5", text(R.id.textView32))
    }

    @Test
    fun equalsMovesTheResultToTheDisplay() {
        // 12+3 followed by textView10 moves 15.0 into the display and its words into textView32.
        press(R.id.textView6, R.id.textView7, R.id.textView4, R.id.textView8, R.id.textView10)
        assertEquals("15.0", text(R.id.textView33))
        assertEquals("Fifteen Rupees", text(R.id.textView32))
        // For 12/0, the display still shows the expression as typed after textView10.
        press(R.id.textView19, R.id.textView6, R.id.textView7, R.id.textView20, R.id.textView2,
            R.id.textView10)
        assertEquals("12/0", text(R.id.textView33))
    }

    @Test
    fun rateDialogOnTheFirstCalculationOnly() {
        // 1+2 followed by textView10 is the first calculation and opens the rate dialog.
        press(R.id.textView6, R.id.textView4, R.id.textView7, R.id.textView10)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        val title = dialog.findViewById<TextView>(android.support.v7.appcompat.R.id.alertTitle)!!
        assertEquals("Rate GST-Calculator", title.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The button's listener runs through a posted message, so the main looper is idled before
        // reading the started activity.
        shadowOf(Looper.getMainLooper()).idle()
        val market = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, market.action)
        assertEquals("market://details?id=YOUR_PLAY_STORE_APP_ID", market.data.toString())
        // The positive button stores rate_pref as true in the com.example.prefs file.
        assertTrue(activity.getSharedPreferences("com.example.prefs", Context.MODE_PRIVATE)
            .getBoolean("rate_pref", false))

        press(R.id.textView4, R.id.textView7, R.id.textView10)
        // A second calculation in the same activity makes no new dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog())
        // A new activity in the same test sees the stored preference, so its first calculation
        // shows no dialog either.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        press(R.id.textView6, R.id.textView4, R.id.textView7, R.id.textView10)
        assertSame(dialog, ShadowDialog.getLatestDialog())
    }

    @Test
    fun backDropsTheOperatorAndLongPressOrClearResets() {
        press(R.id.textView6, R.id.textView7, R.id.textView4, R.id.textView8)
        assertEquals("15.0", text(R.id.textView32))
        // textView14 removes the last typed 3, leaving 12+; typing 5 then gives 17.0.
        press(R.id.textView14)
        assertEquals("12+", text(R.id.textView33))
        press(R.id.textView12)
        assertEquals("17.0", text(R.id.textView32))
        // Two backs leave 1+2*3 as 1+2, and the live result reads 3.0 after the GST key.
        press(R.id.textView19, R.id.textView6, R.id.textView4, R.id.textView7, R.id.textView15,
            R.id.textView8, R.id.textView14, R.id.textView14, R.id.textView23)
        assertEquals("3.0", text(R.id.textView32))

        val lines = intArrayOf(R.id.textView32, R.id.textView34, R.id.textView31, R.id.textView24)
        // Both a long press on textView14 and textView19 must reset the display to 0 and blank all
        // four output lines.
        for (reset in listOf(
            { activity.findViewById<View>(R.id.textView14)!!.performLongClick() },
            { press(R.id.textView19) }
        )) {
            // 100 followed by textView23 fills all four lines first, so each reset has something
            // to clear.
            press(R.id.textView19, R.id.textView6, R.id.textView2, R.id.textView2, R.id.textView23)
            reset()
            assertEquals("0", text(R.id.textView33))
            for (line in lines) assertEquals("", text(line))
        }
    }

    @Test
    fun addGstSplitsTheTaxAndTotals() {
        press(R.id.textView6, R.id.textView2, R.id.textView2, R.id.textView23)
        // On 100 the tax splits into two 9.0 rates of 9.00 each, for a total of 118.00.
        assertEquals("CGST (9.0)  =  9.00", text(R.id.textView32))
        assertEquals("SGST (9.0)  =  9.00", text(R.id.textView34))
        assertEquals("Total Amount =  118.00", text(R.id.textView31))
        assertEquals("One Hundred Eighteen Rupees", text(R.id.textView24))
        // Typing a digit after a GST result blanks the SGST, total and words lines.
        press(R.id.textView12)
        for (line in intArrayOf(R.id.textView34, R.id.textView31, R.id.textView24)) {
            assertEquals("", text(line))
        }
    }

    @Test
    fun removeGstTakesTheTaxOutOfTheGross() {
        // Typing 1 1 8 and then textView28: 118 holds 18 of tax on 100, split into 9.00 twice,
        // with the rate shown as -9.0.
        press(R.id.textView6, R.id.textView6, R.id.textView17, R.id.textView28)
        assertEquals("CGST (-9.0)  =  9.00", text(R.id.textView32))
        assertEquals("SGST (-9.0)  =  9.00", text(R.id.textView34))
        assertEquals("Total Amount =  100.00", text(R.id.textView31))
        assertEquals("One Hundred Rupees", text(R.id.textView24))
    }

    @Test
    fun gstKeysWaitWhileAnOperatorIsPending() {
        // With 1+2 still pending, neither GST key fills the total, and the result line keeps 3.0.
        press(R.id.textView6, R.id.textView4, R.id.textView7, R.id.textView23, R.id.textView28)
        assertEquals("3.0", text(R.id.textView32))
        assertEquals("", text(R.id.textView31))
    }

    @Test
    fun shareOpensAChooser() {
        press(R.id.shareIV)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps a plain-text ACTION_SEND that carries the subject.
        assertEquals("Share via", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertEquals("Rappel GST-Calculator", send.getStringExtra(Intent.EXTRA_SUBJECT))
    }
}
