/*
 * Checks AutoCapitalizeTextWatcher by typing one character at a time, first in AddEntriesActivity
 * and then on a bare EditText.
 */
package com.obrazo.app

import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class AutoCapitalizeTextWatcherTest : AppTestBase() {
    private fun EditText.type(s: String): String {
        s.forEach { text.append(it.toString()) }
        return text.toString()
    }

    @Test
    fun typingIntoAddEntriesCapitalisesEverySentence() {
        val a = Robolectric.buildActivity(AddEntriesActivity::class.java).setup().get()
        assertEquals("Привет. Как дела? Хорошо", a.findViewById<EditText>(R.id.etText).type("привет. как дела? хорошо"))
    }

    @Test
    fun capitalisesOnlyAfterSentenceEndsSkippingSpacesUnlessProgrammatic() {
        val watcher = AutoCapitalizeTextWatcher()
        val field = EditText(app).apply { addTextChangedListener(watcher) }
        // A letter after ., !, ? or … (with spaces skipped) or after a newline is capitalised;
        // after a tab, comma, dash or colon it stays lowercase.
        mapOf(
            "ура! да… нет\nещё" to "Ура! Да… Нет\nЕщё",
            "да,  нет - ещё: так" to "Да,  нет - ещё: так",
            "да.   нет.\tещё" to "Да.   Нет.\tещё",
        ).forEach { (typed, shown) ->
            field.setText("")
            assertEquals(shown, field.type(typed))
        }
        field.setText("")
        // While the watcher is marked programmatic nothing is capitalised; after clearing, only
        // newly typed text is, so the earlier а stays lowercase.
        watcher.markProgrammatic()
        assertEquals("а. б", field.type("а. б"))
        watcher.clearProgrammatic()
        assertEquals("а. б. В", field.type(". в"))
    }
}
