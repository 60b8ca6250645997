/*
 * Keeps emoji and similar symbols out of text input. A static initializer fills one shared set
 * with one-code-point strings built from inclusive ranges and single code points. filter then
 * checks every code point of the incoming text against that set and discards the whole insertion
 * when any one matches. The set is built once when the class loads and is only read afterward, so
 * every filter instance shares it.
 */
package com.zenbetec.maixiaopu.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.HashSet;
import java.util.Set;

public class EmojiInputFilter implements InputFilter {
    /**
     * Holds an inclusive pair of bounds; two instances are equal when both bounds match, and
     * otherwise identity decides.
     */
    private class CodeRange {
        int start;
        int end;

        public boolean equals(Object obj) {
            if (obj instanceof CodeRange) {
                CodeRange cr = (CodeRange) obj;
                if (cr.start == this.start && cr.end == this.end) {
                    return true;
                }
            }

            return super.equals(obj);
        }
    }

    // 表情符號的 Unicode 編碼表
    private static Set<String> blockedSymbols = null;
    private static Set<CodeRange> codeRanges = null;

    static {
        blockedSymbols = new HashSet<String>();
        codeRanges = new HashSet<CodeRange>();

        // 處理 range
        addRange(blockedSymbols, 0x1F601, 0x1F64F);
        addRange(blockedSymbols, 0x2702, 0x27B0);
        addRange(blockedSymbols, 0x1F680, 0x1F6C0);
        addCode(blockedSymbols, 0x24C2);
        addRange(blockedSymbols, 0x1F170, 0x1F251);
        // This range overlaps the one beginning at 0x1F601; the duplicate entries are harmless
        // because the set keeps a single copy of each string.
        addRange(blockedSymbols, 0x1F600, 0x1F636);
        addRange(blockedSymbols, 0x1F681, 0x1F6C5);
        addRange(blockedSymbols, 0x1F30D, 0x1F567);
        addCode(blockedSymbols, 0x1F004);
        addCode(blockedSymbols, 0x1F0CF);
        addRange(blockedSymbols, 0x1F300, 0x1F30D);
        addRange(blockedSymbols, 0x1F5FB, 0x1F5FF);

        addCode(blockedSymbols, 0x00A9);
        addCode(blockedSymbols, 0x00AE);
        addCode(blockedSymbols, 0x0023);

        // 杂项符号
        addCode(blockedSymbols, 0x203C);
        addCode(blockedSymbols, 0x2049);
        addCode(blockedSymbols, 0x20E3);
        addCode(blockedSymbols, 0x2122);
        addCode(blockedSymbols, 0x2139);
        addRange(blockedSymbols, 0x2194, 0x2199);
        addRange(blockedSymbols, 0x21A9, 0x21AA);
        addRange(blockedSymbols, 0x231A, 0x231B);
        addRange(blockedSymbols, 0x23E9, 0x23EC);
        addCode(blockedSymbols, 0x23F0);
        addCode(blockedSymbols, 0x23F3);
        addRange(blockedSymbols, 0x25AA, 0x25AB);
        addRange(blockedSymbols, 0x25FB, 0x25FE);
        addRange(blockedSymbols, 0x2600, 0x26FE);
        addRange(blockedSymbols, 0x2934, 0x2935);
        addRange(blockedSymbols, 0x2B05, 0x2B07);
        addRange(blockedSymbols, 0x2B1B, 0x2B1C);
        addCode(blockedSymbols, 0x2B50);
        addCode(blockedSymbols, 0x2B55);

        addCode(blockedSymbols, 0x3030);
        addCode(blockedSymbols, 0x303D);
        addCode(blockedSymbols, 0x3297);
        addCode(blockedSymbols, 0x3299);
    }

    /**
     * Adds each code point from start through end inclusive as its own string, so supplementary
     * characters are stored as surrogate pairs. For example, 0x231A to 0x231B adds two entries,
     * and start greater than end adds none.
     */
    private static void addRange(Set<String> symbols, int start, int end) {
        if (symbols == null || start > end) {
            return;
        }

        while (start <= end) {
            blockedSymbols.add(new String(new int[] { start }, 0, 1));
            start++;
        }
    }

    private static void addCode(Set<String> symbols, int codePoint) {
        if (symbols == null) {
            return;
        }

        blockedSymbols.add(new String(new int[] { codePoint }, 0, 1));
    }

    /**
     * Returns an empty string to reject the whole insertion, or source to accept it unchanged. The
     * loop scans all of source by char index. At the low half of a surrogate pair, codePointAt
     * yields a lone surrogate that the set never holds, so each character is matched through its
     * first half.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end,
            Spanned dest, int dstart, int dend) {
        for (int index = 0; index < source.length(); index++) {
            if (blockedSymbols.contains(new String(new int[] { Character.codePointAt(source, index) }, 0, 1))) {
                return "";
            }
        }

        if (blockedSymbols.contains(source.toString())) {
            return "";
        }

        return source;
    }
}
