/*
 * Runs a calculator screen that adds or removes GST. The expression lives in textView33.
 * textView32 shows the evaluated result, the text from convertToIndianCurrency, or a CGST line.
 * Every key shares one handler, onClick, which sends digits and operators through buttonClick and
 * tax keys through calculatePercentage or minusCalculatePercentage. The field calc is the shared
 * state: operator keys set it before appending their symbol, and CustomTextWatcher evaluates
 * textView33 with mXparser on each change only while calc is above 0. Equals copies a usable
 * result back into textView33 after resetting calc, and tax keys act only when calc is 0, so they
 * read textView33 as one number.
 */
package com.ixderex.rappel_calculator

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import com.ixderex.rappel_calculator.EnglishNumberToWords.Companion.convertToIndianCurrency
import kotlinx.android.synthetic.main.activity_main.*
import org.mariuszgromada.math.mxparser.Expression

/**
 * The activity is itself the View.OnClickListener, so onCreate registers this one object for every
 * key and onClick tells the keys apart by view identity.
 */
class MainActivity : AppCompatActivity(), View.OnClickListener {
    // Pending operator: 0 none, 1 +, 2 -, 3 x, 4 /, 5 %
    private var calc = 0
    /**
     * Assigned in onCreate and read only by rateUs.
     */
    private lateinit var prefs: SharedPreferences
    private val PREFS_FILENAME = "com.example.prefs"
    /**
     * Key of the boolean that records whether the rating dialog has already been offered.
     */
    private val RATE_PREF = "rate_pref"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The synthetic view properties used below resolve against this layout, so it must be set
        // before any listener is attached.
        setContentView(R.layout.activity_main)

        //Hide the status bar.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // The stored rate flag is readable only by this app.
        prefs = getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE)
        val listener: View.OnClickListener = this
        textView6.setOnClickListener(listener)
        textView7.setOnClickListener(listener)
        textView8.setOnClickListener(listener)
        textView11.setOnClickListener(listener)
        textView12.setOnClickListener(listener)
        textView13.setOnClickListener(listener)
        textView16.setOnClickListener(listener)
        textView17.setOnClickListener(listener)
        textView18.setOnClickListener(listener)
        textView.setOnClickListener(listener)
        textView2.setOnClickListener(listener)
        textView14.setOnClickListener(listener)
        shareIV.setOnClickListener(listener)
        // Long press on the backspace key resets everything. The result line is blanked after
        // textView33 is set to "0" because calc is still above 0 at that moment, so the watcher
        // evaluates "0" and writes into textView32. calc is reset last.
        textView14.setOnLongClickListener(View.OnLongClickListener {
            textView33.text = "0"
            textView32.text = ""
            textView24.text = ""
            clearGST()
            calc = 0
            true
        })
        textView19.setOnClickListener(listener)
        textView20.setOnClickListener(listener)
        textView15.setOnClickListener(listener)
        textView9.setOnClickListener(listener)
        textView4.setOnClickListener(listener)
        textView5.setOnClickListener(listener)
        textView3.setOnClickListener(listener)
        textView32.setOnClickListener(listener)

        textView27.setOnClickListener(listener)
        textView21.setOnClickListener(listener)
        textView22.setOnClickListener(listener)
        textView23.setOnClickListener(listener)
        textView25.setOnClickListener(listener)

        textView26.setOnClickListener(listener)
        textView27.setOnClickListener(listener)
        textView28.setOnClickListener(listener)
        textView29.setOnClickListener(listener)
        textView36.setOnClickListener(listener)
        textView37.setOnClickListener(listener)

        //=
        textView10.setOnClickListener(listener)

        // Only textView33 is watched, and the watcher compares its view against textView33, so any
        // other view passed in would be ignored.
        textView33.addTextChangedListener(CustomTextWatcher(textView33))
    }

    /**
     * Runs synchronously inside every assignment to textView33.text, so each caller finds
     * textView32 already cleared or refilled on its next line.
     */
    private inner class CustomTextWatcher(private val view: View) : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            when (view) {
                textView33 -> {
                    // textView32 is cleared on every change, even when calc is 0, which lets
                    // buttonClick and the equals key fill it afterwards.
                    textView32.text = ""
                    if (calc > 0) {
                        // The keypad shows "x" for multiplication, while mXparser expects "*". For
                        // example "12x3" is evaluated as "12*3", and textView32 shows "36.0"
                        // because the Double result is printed with its decimal part.
                        val myExpression = textView33.text.toString().replace("x", "*")
                        try {
                            val e = Expression(myExpression)
                            textView32.text = e.calculate().toString()
                        } catch (e: Exception) {
                            // Any exception from parsing or calculation leaves the word "Error" on
                            // the result line instead of a number.
                            textView32.text = "Error"
                            e.printStackTrace()
                        }
                        // While an expression is pending, the three tax lines are hidden and both
                        // displays return to the large size that the tax keys shrink.
                        textView34.visibility = View.GONE
                        textView31.visibility = View.GONE
                        textView24.visibility = View.GONE
                        textView32.textSize = 30f
                        textView33.textSize = 30f
                    }
                }
            }
        }

        /**
         * Required by TextWatcher; only afterTextChanged does any work.
         */
        override fun beforeTextChanged(
            s: CharSequence,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(
            s: CharSequence,
            start: Int,
            before: Int,
            count: Int
        ) {
        }
    }

    /**
     * Appends a key's text to textView33. When no operator is pending, it refills textView32 with
     * convertToIndianCurrency of the new text. The assignment fires the watcher first, so with
     * calc above 0, textView32 holds the evaluated result instead.
     */
    private fun buttonClick(data: String) {
        var data = data
        // A lone "0" is replaced by a digit instead of appended, so typing 5 on "0" gives "5" and
        // not "05", while an operator or a dot follows it, as in "0+" or "0.".
        if (textView33.text.toString() != "0" || !data[0].isDigit()) data = textView33.text.toString() + data
        textView33.text = data
        // Operator keys set calc before calling, so this branch runs only for keys typed while no
        // operator is pending.
        if (calc == 0) {
            // The tax lines belong to the amount before this key, so they are cleared.
            textView24.text = ""
            clearGST()
            textView32.textSize = 15f
            textView32.text =
                convertToIndianCurrency(textView33.text.toString())
        }
    }

    /**
     * Removes the last character of textView33, first deciding whether the pending operator goes
     * with it.
     */
    private fun backBtn() {
        if (calc > 0) {
            val text = textView33.text.toString()
            val remaining = text.substring(0, text.length - 1)
            // The pending operator is dropped when the remaining text has no operator symbol after
            // its first character, where a "-" is the sign of a result. For example, "12+" becomes
            // "12" and calc returns to 0, while "12+3" becomes "12+" and "1+2x" becomes "1+2",
            // which the watcher evaluates again.
            if ((1..5).none { remaining.lastIndexOf(getLetter(it)) > 0 }) {
                calc = 0
                textView32.text = ""
            }
        }
        // A single character becomes "0", so the display is never left empty, and "0" itself stays
        // unchanged. The assignment runs the watcher again with the calc just decided.
        if (textView33.text.toString() != "0") {
            var data = "0"
            if (textView33.text.toString().length != 1)
                data = textView33.text.toString().substring(
                    0,
                    textView33.text.toString().length - 1
                )
            textView33.text = data

        }
    }

    /**
     * Dispatches each key by view identity. Tax keys pass the full GST rate, and digits and "00"
     * go through buttonClick. Each operator key sets calc to its code before appending its symbol,
     * so the watcher evaluates the new text.
     */
    override fun onClick(v: View?) {
        // Opens the system chooser with a plain-text share message.
        if (v === shareIV) {
            val sendIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                type = "text/plain"
                putExtra(Intent.EXTRA_SUBJECT, "Rappel GST-Calculator")
                putExtra(
                    Intent.EXTRA_TEXT,
                    "Hey, Download the new GST-Calculator with number to word converter. link is https://play.google.com/store/apps/details?id=YOUR_PLAY_STORE_APP_ID"
                )
            }
            val shareIntent = Intent.createChooser(sendIntent, "Share via")
            startActivity(shareIntent)
        } else if (v === textView21) {
            calculatePercentage(5f)
        } else if (v === textView36) {
            calculatePercentage(3f)
        } else if (v === textView22) {
            calculatePercentage(12f)
        } else if (v === textView23) {
            calculatePercentage(18f)
        } else if (v === textView25) {
            calculatePercentage(28f)
        } else if (v === textView26) {
            minusCalculatePercentage(5f)
        } else if (v === textView37) {
            minusCalculatePercentage(3f)
        } else if (v === textView27) {
            minusCalculatePercentage(12f)
        } else if (v === textView28) {
            minusCalculatePercentage(18f)
        } else if (v === textView29) {
            minusCalculatePercentage(28f)
        } else if (v === textView6) {
            buttonClick("1")
        } else if (v === textView7) {
            buttonClick("2")
        } else if (v === textView8) {
            buttonClick("3")
        } else if (v === textView11) {
            buttonClick("4")
        } else if (v === textView12) {
            buttonClick("5")
        } else if (v === textView13) {
            buttonClick("6")
        } else if (v === textView16) {
            buttonClick("7")
        } else if (v === textView17) {
            buttonClick("8")
        } else if (v === textView18) {
            buttonClick("9")
        } else if (v === textView10) {
            // Equals works only while an operator is pending. calc is reset before textView33
            // takes the result, so the watcher just clears textView32 without evaluating again.
            // For example "12+3" becomes "15.0", and its converted text follows at size 20.
            if (calc > 0) {
                // "NaN", as for "12/0" or "12+", is no result to carry on with.
                if (textView32.text.toString() != "" && textView32.text.toString() != "NaN") {
                    calc = 0
                    textView33.text = textView32.text.toString()
                    textView32.textSize = 20f
                    textView32.text = convertToIndianCurrency(textView33.text.toString())
                    // The rating prompt is reached only after a completed calculation.
                    rateUs()
                }
            }
        } else if (v === textView) {
            buttonClick("00")
        } else if (v === textView2) {
            buttonClick("0")
        } else if (v === textView14) {
            // Backspace also clears the tax lines before trimming, because their totals belong to
            // the amount before the change.
            textView24.text = ""
            clearGST()
            backBtn()
        } else if (v === textView20) {
            // An empty display refuses the operator with a toast and leaves calc unchanged.
            if (textView33.text.isNotEmpty()) {
                calc = 4
                buttonClick("/")
            } else {
                Toast.makeText(this, "Invalid Operation", Toast.LENGTH_SHORT).show()
            }
        } else if (v === textView15) {
            if (textView33.text.isNotEmpty()) {
                calc = 3
                buttonClick("x")
                clearGST()
            } else {
                Toast.makeText(this, "Invalid Operation", Toast.LENGTH_SHORT).show()
            }
        } else if (v === textView9) {
            if (textView33.text.isNotEmpty()) {
                calc = 2
                buttonClick("-")
                clearGST()
            } else {
                Toast.makeText(this, "Invalid Operation", Toast.LENGTH_SHORT).show()
            }
        } else if (v === textView4) {
            if (textView33.text.isNotEmpty()) {
                calc = 1
                buttonClick("+")
                clearGST()
            } else {
                Toast.makeText(this, "Invalid Operation", Toast.LENGTH_SHORT).show()
            }
        } else if (v === textView19) {
            // Clear resets calc before setting "0", so the watcher only blanks textView32 and does
            // not evaluate.
            calc = 0
            textView33.text = "0"
            textView24.text = ""
            textView32.textSize = 30f
            textView33.textSize = 30f
            clearGST()
        } else if (v === textView5) {
            if (textView33.text.isNotEmpty()) {
                calc = 5
                buttonClick("%")
                clearGST()
            } else {
                Toast.makeText(this, "Invalid Operation", Toast.LENGTH_SHORT).show()
            }
        } else if (v === textView3) {
            if (textView33.text.length > 0) {
                val dotAllowed: Boolean
                if (calc > 0) {
                    // Only the operand after the operator may get a decimal point
                    val text = textView33.text.toString()
                    // idx is the first occurrence of the pending operator's symbol. For "12+3",
                    // idx is 2 and the operand is "3", so a dot is allowed. For "12+", idx + 1
                    // equals the length, there is no operand yet, and the dot is refused with a
                    // toast.
                    val idx = text.indexOf(getLetter(calc))
                    if (idx + 1 < textView33.text.length) {
                        val operand =
                            textView33.text.toString().substring(idx + 1, text.length)
                        dotAllowed = operand.indexOf(".") == -1
                    } else {
                        dotAllowed = false
                        Toast.makeText(
                            this,
                            "Invalid Operation",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    // With no operator pending, the whole display is one number and may hold at
                    // most one dot.
                    dotAllowed = textView33.text.toString().indexOf(".") == -1
                }
                if (dotAllowed) buttonClick(".")
            }
        }
    }

    /**
     * Treats the displayed amount as already including GST and splits out the tax. For example,
     * 1180 at 18 gives a halved rate of 9 and tax = 1180 - 118000 / 118 = 180. SGST and CGST each
     * show "90.00", the total shows "1000.00", and textView24 gets
     * convertToIndianCurrency("1000.0").
     */
    private fun minusCalculatePercentage(percentage: Float) {
        if (textView33.text.toString().isNotEmpty() && calc == 0) {
            textView34.visibility = View.VISIBLE
            textView31.visibility = View.VISIBLE
            textView24.visibility = View.VISIBLE
            textView32.textSize = 15f
            textView33.textSize = 15f
            // The halved rate is the CGST and SGST share and appears in the labels as a Float such
            // as "9.0". The formula below doubles it back to the full rate.
            val percentage = percentage / 2

            val amount = textView33.text.toString().toDouble()
            // Tax contained in the entered gross amount
            val tax = amount - (100 * amount) / ((100 + percentage * 2).toDouble())
            val original_price = textView33.text.toString().toDouble() - tax
            val formatted_Cgst_price = "%.2f".format(tax / 2)

            textView34.text = "SGST (-$percentage)  =  $formatted_Cgst_price"
            textView32.text = "CGST (-$percentage)  =  $formatted_Cgst_price"
            textView24.text =
                convertToIndianCurrency(original_price.toString())
            val formatted_price = "%.2f".format(original_price)
            textView31.text = "Total Amount =  $formatted_price"
        }

    }

    /**
     * Adds GST on top of the displayed amount. For example, 1000 at 18 gives a halved rate of 9.
     * Each half is 9 * 1000 / 100 = 90.00, and the total is 1000 + 18 * 1000 / 100 = 1180.00.
     * textView24 is converted from the two-decimal string "1180.00".
     */
    private fun calculatePercentage(percentage: Float) {
        if (textView33.text.toString().isNotEmpty() && calc == 0) {
            // The tax lines are shown and both displays shrink to 15 to make room. The watcher
            // hides the lines again once an operator is typed.
            textView34.visibility = View.VISIBLE
            textView31.visibility = View.VISIBLE
            textView24.visibility = View.VISIBLE
            textView32.textSize = 15f
            textView33.textSize = 15f
            val amount =  textView33.text.toString().toDouble()
            val percentage = percentage/2
            val cgst_sgst = ((percentage * amount) /100.00)
            val result = (textView33.text.toString().toDouble() + ((percentage *2) * amount) / 100.00)
            val formatted_Cgst_price = "%.2f".format(cgst_sgst)
            val formatted_price = "%.2f".format(result)

            textView34.text = "SGST ($percentage)  =  $formatted_Cgst_price"
            // textView32 doubles as the CGST line, replacing any words or result shown there.
            textView32.text = "CGST ($percentage)  =  $formatted_Cgst_price"
            textView24.text = convertToIndianCurrency(formatted_price)
            textView31.text = "Total Amount =  $formatted_price"

        }

    }

    /**
     * Clears only the SGST and total lines; textView32 and textView24 are left to each caller.
     */
    private fun clearGST(){
        textView34.text = ""
        textView31.text = ""
    }

    /**
     * Offers the rating dialog once. The flag is stored before the dialog is shown, so later
     * equals presses skip it however the dialog is closed. Ok opens the store page through an
     * ACTION_VIEW intent with a market URI.
     */
    private fun rateUs() {
        if (!prefs.getBoolean(RATE_PREF, false)) {
            prefs.edit().putBoolean(RATE_PREF, true).apply()
            val builder = AlertDialog.Builder(this)
            builder.setTitle("Rate GST-Calculator")
            builder.setMessage("If you enjoy using GST-Calculator, Please take a moment to rate it. Thanks for your support!")
            builder.setPositiveButton("Ok") { _, _ ->
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + "YOUR_PLAY_STORE_APP_ID")
                    )
                )
            }
            builder.setNegativeButton("Skip") { _, _ -> }
            val alert = builder.create()
            alert.show()
        }
    }

    /**
     * Maps a calc code to the symbol its key appends, so the dot check and backBtn can find the
     * pending operator in the text. A code outside 1 to 5 gives an empty string, which no caller
     * passes, since both call it only with codes from 1 to 5.
     */
    private fun getLetter(number: Int): String {
        var data = ""
        when (number) {
            1 -> {
                data = "+"
            }
            2 -> {
                data = "-"
            }
            3 -> {
                data = "x"
            }
            4 -> {
                data = "/"
            }
            5 -> {
                data = "%"
            }
        }
        return data
    }
}
