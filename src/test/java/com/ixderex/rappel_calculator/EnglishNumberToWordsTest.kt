/*
 * Checks convertToIndianCurrency as plain JUnit tests covering crore and lakh grouping, paise cut
 * off rather than rounded, zero, minus and exponent forms, and an empty result for text that is no
 * number.
 */
package com.ixderex.rappel_calculator

import com.ixderex.rappel_calculator.EnglishNumberToWords.Companion.convertToIndianCurrency
import org.junit.Assert.assertEquals
import org.junit.Test

class EnglishNumberToWordsTest {
    @Test
    fun groupsInLakhsAndCrores() {
        assertEquals("One Hundred Eighteen Rupees", convertToIndianCurrency("118.00"))
        assertEquals(
            "Twelve Crore Thirty Four Lakh Fifty Six Thousand Seven Hundred Eighty Nine Rupees",
            convertToIndianCurrency("123456789")
        )
        // With eleven digits, the leading "1000" is named by recursion and then followed by Crore.
        assertEquals("One Thousand Crore Rupees", convertToIndianCurrency("10000000000"))
        assertEquals("Ten Lakh Eleven Rupees", convertToIndianCurrency("1000011"))
    }

    @Test
    fun paiseAreTheFirstTwoDigitsAfterThePoint() {
        assertEquals("Twelve Rupees and Fifty Paise", convertToIndianCurrency("12.5"))
        // Rounding would give 75; cutting the fraction gives 74.
        assertEquals(
            "Eighty Four Rupees and Seventy Four Paise",
            convertToIndianCurrency("84.74576271186442")
        )
        // "12." parses with no fraction, so no paise part is added.
        assertEquals("Twelve Rupees", convertToIndianCurrency("12."))
    }

    @Test
    fun zeroMinusAndExponent() {
        assertEquals("Zero Rupees", convertToIndianCurrency("0"))
        assertEquals("Minus Seven Rupees", convertToIndianCurrency("-7.0"))
        assertEquals("One Crore Rupees", convertToIndianCurrency("1.0E7"))
    }

    @Test
    fun noNumberGivesNoWords() {
        assertEquals("", convertToIndianCurrency("NaN"))
    }
}
