// Stand-in for the upgrade framework's Version: a dotted version number such as 1.0.0.
package com.vmware.upgrade.sequencing;

import java.util.Arrays;

/**
 * A dotted version number such as {@code 1.0.0}, ordered number by number.
 */
public final class Version implements Comparable<Version> {

   /**
    * The version of a store no upgrade has run on.
    */
   public static final Version INITIAL = new Version("0.0.0");

   private final String text;
   private final int[] numbers;

   private Version(String text) {
      this.text = text;
      this.numbers = Arrays.stream(text.split("\\.")).mapToInt(Integer::parseInt).toArray();
   }

   /**
    * @return the version written as {@code text}, or null when it is not dotted numbers
    */
   public static Version lookup(String text) {
      return text != null && text.matches("\\d{1,9}(\\.\\d{1,9})*") ? new Version(text) : null;
   }

   @Override
   public int compareTo(Version other) {
      // Missing trailing numbers count as 0, so 1.0 and 1.0.0 are in the same place.
      for (int i = 0; i < Math.max(numbers.length, other.numbers.length); i++) {
         int c = Integer.compare(i < numbers.length ? numbers[i] : 0,
               i < other.numbers.length ? other.numbers[i] : 0);
         if (c != 0) {
            return c;
         }
      }
      return 0;
   }

   @Override
   public String toString() {
      return text;
   }
}
