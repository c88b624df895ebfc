/*
 * Spells a decimal amount given as text in English words as rupees and paise, grouping digits the
 * Indian way. convertToIndianCurrency splits the whole rupees from two cut-off paise digits and
 * passes the rupees as a digit string to convertDigits. convertDigits recurses on the digits above
 * the last seven to name the crores. Both name 0 to 99 through convertTwoDigits and the two fixed
 * word tables.
 */
package com.ixderex.rappel_calculator

import java.math.BigDecimal

class EnglishNumberToWords {
    companion object {
        private val units = arrayOf(
            "", "One", "Two", "Three", "Four", "Five", "Six", "Seven", "Eight", "Nine", "Ten",
            "Eleven", "Twelve", "Thirteen", "Fourteen", "Fifteen", "Sixteen", "Seventeen",
            "Eighteen", "Nineteen"
        )
        /**
         * Indexed by the tens digit; entries 0 and 1 stay empty because 0 to 19 come from units.
         */
        private val tens = arrayOf(
            "", "", "Twenty", "Thirty", "Forty", "Fifty", "Sixty", "Seventy", "Eighty", "Ninety"
        )

        /**
         * Returns an amount such as "118.00" as "One Hundred Eighteen Rupees", or "" for text that
         * is no number, such as "NaN".
         */
        fun convertToIndianCurrency(num: String): String {
            // BigDecimal also reads what Double.toString gives, such as "1.0E7"
            val amount = num.toBigDecimalOrNull() ?: return ""
            val rupees = amount.abs().toBigInteger()
            // Paise are the first two digits after the point, cut off and not rounded.
            val paise = amount.abs().subtract(BigDecimal(rupees)).movePointRight(2).toInt()
            // convertDigits adds no part for zero and returns "", so zero rupees are named here.
            var words = if (rupees.signum() == 0) "Zero" else convertDigits(rupees.toString())
            words += " Rupees"
            if (paise > 0) words += " and " + convertTwoDigits(paise) + " Paise"
            if (amount.signum() < 0) words = "Minus $words"
            return words
        }

        /**
         * Words for a whole number given as digits, in the Indian system: the last seven digits
         * hold the lakhs, thousands and hundreds, and all before them count the crores.
         */
        private fun convertDigits(digits: String): String {
            val number = digits.takeLast(7).toInt()
            val parts = ArrayList<String>()
            // For "123456789" the recursion on "12" gives Twelve Crore, and 3456789 gives Thirty
            // Four Lakh, Fifty Six Thousand, Seven Hundred and Eighty Nine.
            if (digits.length > 7) parts.add(convertDigits(digits.dropLast(7)) + " Crore")
            if (number >= 100000) parts.add(convertTwoDigits(number / 100000) + " Lakh")
            if (number / 1000 % 100 > 0) parts.add(convertTwoDigits(number / 1000 % 100) + " Thousand")
            if (number / 100 % 10 > 0) parts.add(units[number / 100 % 10] + " Hundred")
            if (number % 100 > 0) parts.add(convertTwoDigits(number % 100))
            return parts.joinToString(" ")
        }

        private fun convertTwoDigits(number: Int): String {
            if (number < 20) return units[number]
            // trim drops the space left when the units digit is 0, as 40 would give "Forty ".
            return (tens[number / 10] + " " + units[number % 10]).trim()
        }
    }
}
