/*
 * Checks a string and returns a Validation pairing a pass flag with a response string, both fixed
 * when the Validation is built.
 */
package com.cysavio.meat.interfaces;

public interface IValidation {
    public Validation validate(String value);

    public static class Validation {
        boolean success = false;
        String response = null;

        public Validation(boolean success, String response) {
            this.success = success;
            this.response = response;
        }

        public boolean isValid() {
            return success;
        }

        public String getResponse() {
            return response;
        }
    }
}
