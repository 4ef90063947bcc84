package com.obrazo.app

import android.text.Editable
import android.text.TextWatcher

/**
 * В начале текста, а также после ".", "?", "!", "…" или \n следующий символ
 * (необязательные пробелы между ними) приводится к заглавной.
 */
class AutoCapitalizeTextWatcher : TextWatcher {
    /**
     * While true, every afterTextChanged call returns at once; markProgrammatic and
     * clearProgrammatic toggle it around inserts made from code, afterTextChanged around its own
     * replace.
     */
    private var skipAll = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (s == null || skipAll) return
        // Only the final character is examined, so only typing at the end of the text is
        // capitalized.
        val cursor = s.length
        val last = cursor - 1
        if (last < 0) return
        val ch = s[last]
        if (!ch.isLowerCase()) return

        // Идём назад от конца: сначала пропускаем пробелы, потом ищем триггер
        var i = last - 1
        // Only plain spaces are skipped; a tab or other whitespace before the letter blocks
        // capitalization.
        while (i >= 0 && s[i] == ' ') i--
        // i < 0 — начало строки, капитализируем без триггера
        if (i >= 0) {
            val trigger = s[i]
            val isTrigger = when {
                trigger == '\n'                                       -> true
                trigger == '.'                                        -> true
                trigger == '?'                                        -> true
                trigger == '!'                                        -> true
                trigger == '…'                                        -> true
                else                                                  -> false
            }
            if (!isTrigger) return
        }

        // Set only for the replace, so the nested afterTextChanged it triggers returns at once
        // and later sentences are still capitalised.
        skipAll = true
        s.replace(last, cursor, ch.uppercaseChar().toString())
        skipAll = false
    }

    /** Вызвать перед programmatic-вставкой, чтобы не реагировать на неё. */
    fun markProgrammatic() { skipAll = true }

    /** Вызвать сразу после programmatic-вставки. */
    fun clearProgrammatic() { skipAll = false }
}
