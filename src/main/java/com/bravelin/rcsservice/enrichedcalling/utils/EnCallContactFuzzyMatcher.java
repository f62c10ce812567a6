package com.bravelin.rcsservice.enrichedcalling.utils;

import com.bravelin.rcsservice.interfaces.enrichedcalling.core.EnCallContactMatcher;

public class EnCallContactFuzzyMatcher implements EnCallContactMatcher {

  /**
   * Get the last 8 character of the phone number after filtering out all non-plus-non-digits
   * character sequences.
   *
   * @param phone the phone number to process
   * @return the last 8 character of the number, or the whole filtered number if it is shorter
   */
  private String getLastSevenDigits(String phone) {
    // Drops every '+' except one at the very start, and every run of other non-digits. For
    // example, "+1 (650) 555-1234" becomes "+16505551234".
    String nonBlankPhone = phone.replaceAll("(?!^)\\+|[^+\\d]+", "");
    return nonBlankPhone.substring(Math.max(0, nonBlankPhone.length() - 8));
  }

  /**
   * Check if the two phone numbers are for the same registered user.
   *
   * @param phone1 the phone number of one registered user
   * @param phone2 the phone number of another registered user
   * @return true if the two phone numbers are for the same user
   */
  @Override
  public boolean matches(String phone1, String phone2) {
    // A null number throws here. Numbers of 8 characters or fewer are compared whole, so "+123"
    // and "123" do not match.
    String lastDigits1 = getLastSevenDigits(phone1);
    String lastDigits2 = getLastSevenDigits(phone2);
    return lastDigits1.equals(lastDigits2);
  }
}
