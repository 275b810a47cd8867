/*
 * Returns true when a string is null, empty, or made only of characters at or below the space
 * character, by trimming both ends in one loop and checking whether anything remains.
 */
package app.text.util;

import kotlin.jvm.JvmStatic;

public final class BlankChecker {
   @JvmStatic
   public static final boolean isBlank(String message) {
      boolean blank = true;
      if (message != null) {
         int endIndex = message.length() - 1;
         int startIndex = 0;
         boolean startFound = false;

         // trims characters <= ' ' from both ends
         while(startIndex <= endIndex) {
            // One test serves both phases, first on startIndex, then on endIndex; for "  "
            // startIndex reaches 2, past endIndex 1, leaving an empty range.
            boolean containsCondition = message.charAt(!startFound ? startIndex : endIndex) <= ' ';
            if (!startFound) {
               if (!containsCondition) {
                  startFound = true;
               } else {
                  ++startIndex;
               }
            } else {
               if (!containsCondition) {
                  break;
               }

               --endIndex;
            }
         }

         if (message.subSequence(startIndex, endIndex + 1).toString().length() == 0) {
            return blank;
         }

         blank = false;
      }

      return blank;
   }
}
